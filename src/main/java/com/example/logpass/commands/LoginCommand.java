package com.example.logpass.commands;

import com.example.logpass.LogPass;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /login for players only. An optional trailing --force lets the player replace their
 * current login, or take the account over from another device.
 */
public class LoginCommand implements CommandExecutor {

    private final LogPass plugin;

    public LoginCommand(LogPass plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can log in.");
            return true;
        }

        // Strip off a trailing --force flag first so it doesn't get mistaken
        // for the account argument below.
        boolean force = args.length > 0 && args[args.length - 1].equalsIgnoreCase("--force");
        // Only the last argument is checked for the flag. For "/login bob pw --force", loginArgs
        // is ["bob", "pw"]; a "--force" anywhere else stays part of the arguments.
        String[] loginArgs = force ? Arrays.copyOf(args, args.length - 1) : args;

        // Already logged in as someone on this device? Without --force, refuse
        // and say who. With it, save this device's live data back to the old
        // account and log out of it before carrying on.
        if (plugin.isLoggedIn(player.getUniqueId())) {
            if (!force) {
                player.sendMessage(Component.text("You are already logged in with " + plugin.getAccount(player.getUniqueId()) + ". Use /login <username> <password> --force"));
                return true;
            }

            String oldAccount = plugin.getAccount(player.getUniqueId());
            // The save must run before clearLiveData, or it would write this device's wiped state
            // to the old account.
            plugin.getPlayerDataManager().save(oldAccount, player);
            plugin.getPlayerDataManager().clearLiveData(player);
            plugin.getPermissionLink().clear(player);
            plugin.logout(player.getUniqueId());
        }

        // With --force, the old account is already logged out by here, so bad arguments or a wrong
        // password still leave the player logged out.
        if (loginArgs.length != 2) {
            player.sendMessage(Component.text("Usage: /login <username> <password> [--force]"));
            return true;
        }

        String username = loginArgs[0];
        String password = loginArgs[1];

        if (!plugin.getDataManager().accountExists(username)) {
            player.sendMessage(Component.text("No such account. Ask an admin to create one with /pass create."));
            return true;
        }

        if (!plugin.getDataManager().checkPassword(username, password)) {
            player.sendMessage(Component.text("Incorrect password."));
            return true;
        }

        // Account already active somewhere else? Without --force, refuse. With
        // it, log that other device out and proceed.
        Player existing = plugin.findPlayerLoggedIntoAccount(username);
        if (existing != null && !existing.getUniqueId().equals(player.getUniqueId())) {
            if (!force) {
                player.sendMessage(Component.text("You are already logged in somewhere else. Use /login <username> <password> --force"));
                return true;
            }

            existing.sendMessage(Component.text("You were logged out because \"" + username + "\" was logged into from elsewhere."));
            plugin.logoutAccount(username);
        }

        // The account mapping is recorded first, then the account's saved data and permissions are
        // put on this player. The activity log entry follows a completed login.
        plugin.login(player.getUniqueId(), username);
        plugin.getPlayerDataManager().load(username, player);
        plugin.getPermissionLink().apply(player, username);
        plugin.getActivityLogger().logStats(player, username, "LOGIN");
        player.sendMessage(Component.text("Logged in as " + username + "."));
        return true;
    }
}
