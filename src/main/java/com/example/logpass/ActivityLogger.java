package com.example.logpass;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Appends one line per event to stats.log, chat.log or commands.log in the logs folder. Chat is
 * logged from the async chat thread, so every method is synchronized.
 */
public class ActivityLogger {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JavaPlugin plugin;
    private final File folder;

    public ActivityLogger(JavaPlugin plugin, File folder) {
        this.plugin = plugin;
        this.folder = folder;
        folder.mkdirs();
    }

    // JOIN, LOGIN, LOGOUT or QUIT, with where the player stands and their health.
    public synchronized void logStats(Player player, String account, String event) {
        Location location = player.getLocation();
        append("stats.log", player.getName(), account, event + " uuid=" + player.getUniqueId()
                + " location=" + location.getWorld().getName() + "," + location.getX() + ","
                + location.getY() + "," + location.getZ() + " health=" + player.getHealth());
    }

    public synchronized void logChat(String playerName, String account, String message) {
        append("chat.log", playerName, account, message);
    }

    public synchronized void logCommand(String playerName, String account, String command) {
        append("commands.log", playerName, account, command);
    }

    private void append(String fileName, String playerName, String account, String text) {
        // A logged-out player has no account.
        String line = LocalDateTime.now().format(TIME) + " " + playerName + " ["
                + (account == null ? "not logged in" : account) + "] " + text + System.lineSeparator();
        try {
            Files.writeString(new File(folder, fileName).toPath(), line,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not write " + fileName, e);
        }
    }
}
