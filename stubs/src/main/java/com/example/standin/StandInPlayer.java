// Paper server stand-in: an online player, who is also their own inventory.
package com.example.standin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

class StandInPlayer extends Sender implements Player, PlayerInventory {
    private final StandInServer server;
    private final UUID id;
    private final ItemStack[] contents = new ItemStack[36];
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private Location location;
    private double health = 20;
    private boolean op;

    StandInPlayer(StandInServer server, String name, Location location, PrintStream out) {
        super(name, out);
        this.server = server;
        this.location = location;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // The line that the "status" console line prints.
    String status() {
        String nodes = attachments.stream().flatMap(attachment -> attachment.getPermissions().entrySet().stream())
                .filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.joining(","));
        String items = Arrays.stream(contents).filter(Objects::nonNull)
                .map(item -> item.getType() + "*" + item.getAmount()).collect(Collectors.joining(","));
        return "status " + getName() + " location=" + location.getWorld().getName() + "," + location.getX() + ","
                + location.getY() + "," + location.getZ() + " health=" + health + " op=" + op
                + " permissions=" + (nodes.isEmpty() ? "-" : nodes) + " inventory=" + (items.isEmpty() ? "-" : items);
    }

    void give(ItemStack item) {
        contents[Arrays.asList(contents).indexOf(null)] = item;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(getName()) == this;
    }

    @Override
    public void kick(Component message) {
        // Only sends the message and then quits; Paper also fires PlayerKickEvent, which can
        // cancel the kick.
        sendMessage(Component.text("kicked: ").append(message));
        server.quit(this);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        // Moves at once and always returns true; Paper fires PlayerTeleportEvent and returns false
        // when that event is cancelled.
        this.location = location;
        return true;
    }

    @Override
    public PlayerInventory getInventory() {
        return this;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // Any value is stored; Bukkit throws IllegalArgumentException for health below 0 or above
        // the maximum.
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        // Fixed here; Paper reads the max-health attribute.
        return 20;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        attachments.remove(attachment);
    }

    // From the attachments, the last one that sets the node, else from op.
    @Override
    public boolean hasPermission(String name) {
        return attachments.stream().map(attachment -> attachment.getPermissions().get(name))
                .filter(Objects::nonNull).reduce((first, last) -> last).orElse(op);
    }

    @Override
    public ItemStack[] getContents() {
        return contents.clone();
    }

    @Override
    public void setContents(ItemStack[] items) {
        clear();
        System.arraycopy(items, 0, contents, 0, items.length);
    }

    @Override
    public void clear() {
        Arrays.fill(contents, null);
    }
}
