// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's Player, this extends only Entity and CommandSender, not HumanEntity or
 * OfflinePlayer.
 */
public interface Player extends Entity, CommandSender {
    boolean isOnline();

    void kick(Component message);

    Location getLocation();

    boolean teleport(Location location);

    PlayerInventory getInventory();

    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    boolean isOp();

    void setOp(boolean value);

    PermissionAttachment addAttachment(Plugin plugin);

    void removeAttachment(PermissionAttachment attachment);
}
