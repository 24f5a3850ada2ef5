/*
 * Moves an account's inventory, health and location between a player and a per-account YAML file.
 * save() writes the player's current state to the file, load() puts it onto whichever player logs
 * in next, clearLiveData() resets a player whose account has no file, and delete() removes the
 * file so the account starts over.
 */
package com.example.logpass;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each account's live data (inventory, health and location), kept in its own file under playerdata/
 * while nobody is logged into it.
 */
public class PlayerDataManager {

    private final JavaPlugin plugin;
    private final File folder;

    public PlayerDataManager(JavaPlugin plugin, File folder) {
        this.plugin = plugin;
        this.folder = folder;
    }

    // Account names are case-insensitive, as in DataManager.
    private File file(String account) {
        return new File(folder, account.toLowerCase() + ".yml");
    }

    public void save(String account, Player player) {
        YamlConfiguration data = new YamlConfiguration();
        // The contents array keeps empty slots, so each item returns to its own slot when load()
        // turns the list back into an array.
        data.set("inventory", Arrays.asList(player.getInventory().getContents()));
        data.set("health", player.getHealth());
        data.set("location", player.getLocation());
        try {
            data.save(file(account));
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save player data of " + account, e);
        }
    }

    // An account with nothing saved yet starts with cleared live data.
    public void load(String account, Player player) {
        File file = file(account);
        // Without a file only inventory and health are reset, and the player keeps their current
        // location.
        if (!file.exists()) {
            clearLiveData(player);
            return;
        }
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        List<?> inventory = data.getList("inventory");
        player.getInventory().setContents(inventory.toArray(new ItemStack[0]));
        player.setHealth(data.getDouble("health"));
        Location location = data.getLocation("location");
        // A file saved without a location gives null, and the player then stays where they are.
        if (location != null) {
            player.teleport(location);
        }
    }

    public void clearLiveData(Player player) {
        player.getInventory().clear();
        player.setHealth(player.getMaxHealth());
    }

    public void delete(String account) {
        file(account).delete();
    }
}
