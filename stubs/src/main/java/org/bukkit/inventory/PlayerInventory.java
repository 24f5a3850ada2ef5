// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack[] getContents();

    // Slots past the end of the array are emptied.
    void setContents(ItemStack[] items);

    void clear();
}
