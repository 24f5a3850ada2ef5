/*
 * Starts and stops the plugin and holds the session table that the rest of the plugin reads. On
 * enable it writes the default config, builds the account, player-data, spawn, activity-log and
 * permission managers over files in the data folder, binds four commands and the event listener,
 * and registers bStats charts. The loggedInAccounts map ties a player's UUID to the account name
 * they signed into: login and logout change it, while isLoggedIn and getAccount read it. On
 * disable, each logged-in player's data is saved before the map is emptied.
 */
package com.example.logpass;

import com.example.logpass.commands.LoginCommand;
import com.example.logpass.commands.LogoutCommand;
import com.example.logpass.commands.PassCommand;
import com.example.logpass.commands.UuidCommand;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LogPass extends JavaPlugin {

    private DataManager dataManager;
    private PlayerDataManager playerDataManager;
    private SpawnManager spawnManager;
    private ActivityLogger activityLogger;
    private PermissionLink permissionLink;

    // Maps logged-in player UUIDs to their account (LogPass) name. Concurrent, as the async chat
    // thread reads it.
    private final Map<UUID, String> loggedInAccounts = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // Runs before anything reads getConfig, so the timeout lookups here and in the listener
        // find the bundled defaults when no config file exists yet.
        saveDefaultConfig();

        dataManager = new DataManager(this, new File(getDataFolder(), "accounts.yml"));
        playerDataManager = new PlayerDataManager(this, new File(getDataFolder(), "playerdata"));
        spawnManager = new SpawnManager(this, new File(getDataFolder(), "spawn.yml"));
        activityLogger = new ActivityLogger(this, new File(getDataFolder(), "logs"));
        permissionLink = new PermissionLink(this);

        getCommand("login").setExecutor(new LoginCommand(this));
        getCommand("logout").setExecutor(new LogoutCommand(this));
        getCommand("pass").setExecutor(new PassCommand(this));
        getCommand("uuid").setExecutor(new UuidCommand(this));

        // The listener gets this instance, so its handlers and the commands share one session map.
        getServer().getPluginManager().registerEvents(new AuthListener(this), this);

        // Metrics charts.
        Metrics metrics = new Metrics(this, 34345);
        metrics.addCustomChart(new SimplePie("permission_backend", () ->
                permissionLink.isUsingLuckPerms() ? "LuckPerms" : "Native"));
        metrics.addCustomChart(new SingleLineChart("logpass_accounts", () ->
                dataManager.accountCount()));
        metrics.addCustomChart(new SingleLineChart("active_sessions", this::loggedInCount));
        metrics.addCustomChart(new SimplePie("spawn_configured", () ->
                spawnManager.getSpawn() != null ? "Yes" : "No"));
        // Uses the same key and default as the join kick timer: a setting of 60 reports Default
        // (60s), and 90 reports Custom.
        metrics.addCustomChart(new SimplePie("login_timeout", () ->
                getConfig().getInt("login-timeout-seconds", 60) == 60
                        ? "Default (60s)" : "Custom"));

        getLogger().info("LogPass enabled.");
    }

    @Override
    public void onDisable() {
        // Persist each logged-in player's data before shutdown.
        if (playerDataManager != null) {
            // The null check above covers an enable that stopped before the managers were built. A
            // player who is no longer online gives null here and is skipped, so their data is not
            // saved.
            for (Map.Entry<UUID, String> entry : loggedInAccounts.entrySet()) {
                Player player = getServer().getPlayer(entry.getKey());
                if (player != null) {
                    playerDataManager.save(entry.getValue(), player);
                }
            }
        }
        if (dataManager != null) {
            dataManager.save();
        }
        // Emptied only after the save loop, because that loop reads the sessions.
        loggedInAccounts.clear();
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public SpawnManager getSpawnManager() {
        return spawnManager;
    }

    public ActivityLogger getActivityLogger() {
        return activityLogger;
    }

    public PermissionLink getPermissionLink() {
        return permissionLink;
    }

    public boolean isLoggedIn(UUID uuid) {
        return loggedInAccounts.containsKey(uuid);
    }

    public int loggedInCount() {
        return loggedInAccounts.size();
    }

    public String getAccount(UUID uuid) {
        // Returns null when the UUID has no session, and AuthListener's quit handler relies on
        // that null to skip saving.
        return loggedInAccounts.get(uuid);
    }

    public void login(UUID uuid, String account) {
        // A second login for the same UUID replaces the earlier account name instead of adding
        // another entry.
        loggedInAccounts.put(uuid, account);
    }

    public void logout(UUID uuid) {
        loggedInAccounts.remove(uuid);
    }

    // Logs out every player currently signed into the given account (case-insensitive).
    // Saves and clears their live data first.
    public void logoutAccount(String account) {
        Iterator<Map.Entry<UUID, String>> it = loggedInAccounts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, String> entry = it.next();
            // Matching ignores case, so logging out "alice" also ends a session stored as "Alice".
            if (entry.getValue().equalsIgnoreCase(account)) {
                Player target = getServer().getPlayer(entry.getKey());
                if (target != null && playerDataManager != null) {
                    // Saves under the name passed in, not under the stored entry value.
                    playerDataManager.save(account, target);
                    // Wipe the player's live data.
                    playerDataManager.clearLiveData(target);
                    // Clear the account's permission link.
                    permissionLink.clear(target);
                }
                // Removed through the iterator even when the player is offline or the data manager
                // is null, so the session never outlives this call.
                it.remove();
            }
        }
    }

    // Returns the player currently logged into the given account, or null if none.
    public Player findPlayerLoggedIntoAccount(String account) {
        // Returns the first online match; map order decides which one if several exist.
        for (Map.Entry<UUID, String> entry : loggedInAccounts.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(account)) {
                Player player = getServer().getPlayer(entry.getKey());
                if (player != null) {
                    return player;
                }
            }
        }
        return null;
    }
}
