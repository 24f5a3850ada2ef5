/*
 * Keeps each account's op flag and list of permission nodes in one YAML file, read into memory
 * once when constructed. Reads come from that memory, and every change is written straight back by
 * save(), so the file holds the full current state after each call.
 */
package com.example.logpass;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each account's op flag and permission nodes, kept in permissions.yml under the lower-cased account
 * name. Used when LuckPerms is not installed.
 */
public class NativePermissionManager {

    private final JavaPlugin plugin;
    private final File file;
    private final YamlConfiguration data;

    public NativePermissionManager(JavaPlugin plugin, File file) {
        this.plugin = plugin;
        this.file = file;
        // A missing file loads as an empty configuration, so every account then reads as not op
        // with no nodes.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    private String key(String account) {
        // Lower-casing makes "Alice" and "alice" share one entry.
        return account.toLowerCase();
    }

    public boolean isOp(String account) {
        return data.getBoolean(key(account) + ".op", false);
    }

    public void setOp(String account, boolean op) {
        data.set(key(account) + ".op", op);
        save();
    }

    public List<String> getPermissions(String account) {
        return data.getStringList(key(account) + ".permissions");
    }

    // False when the account already has the node.
    public boolean addPermission(String account, String node) {
        List<String> nodes = getPermissions(account);
        // Duplicates are refused, so a node appears at most once in the stored list.
        if (nodes.contains(node)) return false;
        nodes.add(node);
        data.set(key(account) + ".permissions", nodes);
        save();
        return true;
    }

    // False when the account lacks the node.
    public boolean removePermission(String account, String node) {
        List<String> nodes = getPermissions(account);
        if (!nodes.remove(node)) return false;
        data.set(key(account) + ".permissions", nodes);
        save();
        return true;
    }

    public void delete(String account) {
        // Setting the account's section to null removes its op flag and its nodes together.
        data.set(key(account), null);
        save();
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save permissions.yml", e);
        }
    }
}
