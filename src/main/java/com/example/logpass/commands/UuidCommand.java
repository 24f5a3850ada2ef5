/*
 * Handles /uuid, which prints the UUID that PermissionLink.accountUuid gives for a logpass account
 * name. With no arguments it reports the caller's own logged-in account. With arguments it looks
 * up a named account for holders of logpass.admin. Both paths reply to the sender and return true,
 * so Bukkit never adds its own usage text.
 */
package com.example.logpass.commands;

import com.example.logpass.LogPass;
import com.example.logpass.PermissionLink;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UuidCommand implements CommandExecutor {

    private final LogPass plugin;

    public UuidCommand(LogPass plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any argument count other than zero goes to the admin path. A non-admin typing /uuid
        // Steve is refused on permission rather than shown their own UUID.
        if (args.length == 0) {
            return handleSelfLookup(sender);
        }
        return handleAdminLookup(sender, args);
    }

    /**
     * No args: the caller's own logged-in account's UUID. Any logged-in
     * player can run this.
     */
    private boolean handleSelfLookup(CommandSender sender) {
        if (sender instanceof Player player) {
            String username = plugin.getAccount(player.getUniqueId());
            if (username == null) {
                player.sendMessage(Component.text("You must be logged in to check your account's UUID."));
                return true;
            }
            player.sendMessage(Component.text(PermissionLink.accountUuid(username).toString()));
            return true;
        }
        sender.sendMessage("Only players can check their own UUID this way - use /uuid <username> instead.");
        return true;
    }

    /** logpass.admin only: looks up any logpass account's UUID by name. */
    private boolean handleAdminLookup(CommandSender sender, String[] args) {
        // Permission is checked before the argument count, so a non-admin gets the permission
        // reply even for malformed input.
        if (!sender.hasPermission("logpass.admin")) {
            sender.sendMessage(Component.text("You do not have permission to look up other accounts' UUIDs."));
            return true;
        }
        if (args.length != 1) {
            sender.sendMessage(Component.text("Usage: /uuid [logpass-username]"));
            return true;
        }

        String username = args[0];
        // A UUID is printed only for names with an account, so a mistyped name is reported instead
        // of producing a UUID for a name no one uses.
        if (!plugin.getDataManager().accountExists(username)) {
            sender.sendMessage(Component.text("No account named \"" + username + "\"."));
            return true;
        }

        sender.sendMessage(Component.text(PermissionLink.accountUuid(username).toString()));
        return true;
    }
}
