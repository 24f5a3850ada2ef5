/*
 * Handles /logout: a player logged into an account is logged out, a LOGOUT line with their
 * location and health goes to the stats log, and they are told which account they left. Every path
 * returns true, so Bukkit never shows the command's usage text.
 */
package com.example.logpass.commands;

import com.example.logpass.LogPass;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /logout for players only: the account's live data is saved and taken off the player.
 */
public class LogoutCommand implements CommandExecutor {

    private final LogPass plugin;

    public LogoutCommand(LogPass plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can log out.");
            return true;
        }

        // The account is read before logoutAccount so it can still be named in the log and the
        // reply.
        String account = plugin.getAccount(player.getUniqueId());
        if (account == null) {
            player.sendMessage(Component.text("You are not logged in."));
            return true;
        }

        plugin.logoutAccount(account);
        plugin.getActivityLogger().logStats(player, account, "LOGOUT");
        player.sendMessage(Component.text("Logged out of " + account + "."));
        return true;
    }
}
