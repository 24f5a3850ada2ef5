// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.inventory;

import java.util.Map;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class ItemStack implements ConfigurationSerializable {
    private final Material type;
    private final int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public Map<String, Object> serialize() {
        // Always writes amount; Bukkit omits it when it is 1 and adds a data version.
        return Map.of("type", type.name(), "amount", amount);
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        return new ItemStack(Material.valueOf((String) args.get("type")), (Integer) args.get("amount"));
    }
}
