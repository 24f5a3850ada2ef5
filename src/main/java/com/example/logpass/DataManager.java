package com.example.logpass;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * YAML-backed credential store; each account is a top-level section under its lower-cased name.
 */
public class DataManager {

    private final JavaPlugin plugin;
    private final File file;
    private YamlConfiguration data;

    public DataManager(JavaPlugin plugin, File file) {
        this.plugin = plugin;
        this.file = file;
        load();
    }

    private void load() {
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create accounts.yml", e);
            }
        }
        // Runs even if creating the file failed, so data is always assigned.
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save accounts.yml", e);
        }
    }

    // Accounts are looked up case-insensitively so "Alice" and "alice" are the same.
    private String key(String account) {
        return account.toLowerCase();
    }

    public boolean accountExists(String account) {
        String k = key(account);
        // True for a hashed account OR a not-yet-migrated legacy plain-text one.
        return data.contains(k + ".hash") || data.contains(k + ".password");
    }

    public int accountCount() {
        // One top-level key per account.
        return data.getKeys(false).size();
    }

    // Stores only a fresh salted hash, never the plain-text password.
    // Also clears any legacy plain-text entry for the account.
    public void setPassword(String account, String password) {
        // A new salt on every call, so the stored hash changes even when the same password is set
        // again.
        String salt = PasswordUtil.generateSalt();
        String hash = PasswordUtil.hash(password, salt);
        String k = key(account);
        data.set(k + ".salt", salt);
        data.set(k + ".hash", hash);
        // Remove any legacy plain-text entry once the account is hashed.
        data.set(k + ".password", null);
        // Every change is written to disk at once.
        save();
    }

    // Checks a password against the stored credential. A legacy plain-text
    // entry is accepted and then replaced with a salted hash.
    public boolean checkPassword(String account, String password) {
        String k = key(account);
        String salt = data.getString(k + ".salt");
        String hash = data.getString(k + ".hash");
        // When a hash exists, the legacy entry is never consulted.
        if (salt != null && hash != null) {
            return PasswordUtil.verify(password, salt, hash);
        }
        // Legacy plain-text credential: migrate it in place on a match.
        String legacy = data.getString(k + ".password");
        if (legacy != null && legacy.equals(password)) {
            // Writes salt and hash and removes the plain entry, so the next check takes the hashed
            // path.
            setPassword(account, password);
            return true;
        }
        return false;
    }

    // Removes an account. Returns false if it doesn't exist.
    public boolean deleteAccount(String account) {
        String k = key(account);
        if (!data.contains(k)) return false;
        data.set(k, null);
        save();
        return true;
    }
}
