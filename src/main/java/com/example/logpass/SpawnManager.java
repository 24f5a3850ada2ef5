/*
 * Holds one spawn location in a YAML file, loaded once when constructed and rewritten whole on
 * each setSpawn.
 */
package com.example.logpass;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The join spawn, kept in spawn.yml.
 */
public class SpawnManager {

    private final JavaPlugin plugin;
    private final File file;
    private final YamlConfiguration data;

    public SpawnManager(JavaPlugin plugin, File file) {
        this.plugin = plugin;
        this.file = file;
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    // Null until a spawn is set.
    public Location getSpawn() {
        return data.getLocation("spawn");
    }

    public void setSpawn(Location location) {
        data.set("spawn", location);
        try {
            // A failed write is only logged: the new spawn still holds in memory but is lost after
            // a restart.
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save spawn.yml", e);
        }
    }
}
