/*
 * Handles /pass. The first argument picks a subcommand, and the whole argument array goes to a
 * private handler, so each handler reads its own operands from index 1 on. Admin subcommands
 * require logpass.admin. The change subcommand and the password form of delete instead act on
 * whatever account the player is logged into, found through the plugin's session lookup. Password
 * writes go through the data manager. Permission edits go to the native store unless LuckPerms is
 * detected, and refreshIfOnline reapplies them to any session holding the edited account. Every
 * path replies to the sender and returns true.
 */
package com.example.logpass.commands;

import com.example.logpass.LogPass;
import com.example.logpass.PermissionLink;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PassCommand implements CommandExecutor {

    private final LogPass plugin;

    public PassCommand(LogPass plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // An empty /pass would make args[0] below throw, so it gets the usage line first.
        if (args.length == 0) {
            sender.sendMessage(Component.text("Usage: /pass <create|reset|delete|change|setspawn|uuid|op|perm> ..."));
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so /pass CREATE reaches handleCreate.
        // The full array is passed on, so args[0] is still the subcommand inside each handler.
        return switch (args[0].toLowerCase()) {
            case "create" -> handleCreate(sender, args);
            case "reset" -> handleReset(sender, args);
            case "delete" -> handleDelete(sender, args);
            case "change" -> handleChange(sender, args);
            case "setspawn" -> handleSetSpawn(sender, args);
            case "uuid" -> handleUuid(sender, args);
            case "op" -> handleOp(sender, args);
            case "perm" -> handlePerm(sender, args);
            default -> {
                sender.sendMessage(Component.text("Usage: /pass <create|reset|delete|change|setspawn|uuid|op|perm> ..."));
                // Returning true tells Bukkit the command was handled, so it does not print the
                // plugin.yml usage text as well.
                yield true;
            }
        };
    }

    /** Grants or revokes the native op flag on a logpass account. */
    private boolean handleOp(CommandSender sender, String[] args) {
        if (!sender.hasPermission("logpass.admin")) {
            sender.sendMessage(Component.text("You do not have permission to set OP status."));
            return true;
        }
        // Both the count and the value are checked here, so Boolean.parseBoolean below only sees a
        // case-insensitive true or false. For example, /pass op Steve TRUE grants, while /pass op
        // Steve yes gets the usage line.
        if (args.length != 3 || !(args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false"))) {
            sender.sendMessage(Component.text("Usage: /pass op <username> <true|false>"));
            return true;
        }

        String username = args[1];
        // No native op entry is written for a name that has no account.
        if (!plugin.getDataManager().accountExists(username)) {
            sender.sendMessage(Component.text("No account named \"" + username + "\"."));
            return true;
        }
        boolean grant = Boolean.parseBoolean(args[2]);

        // When LuckPerms is installed, op status is the logpass.op node there,
        // so tell the admin to set it through LuckPerms directly.
        if (plugin.getPermissionLink().isUsingLuckPerms()) {
            // Nothing is changed in this branch. The reply only names the account's UUID and the
            // node to set.
            sender.sendMessage(Component.text("LuckPerms is installed - manage this with /lp user " + PermissionLink.accountUuid(username) + " permission set logpass.op " + grant + " instead."));
            return true;
        }

        // The stored flag changes first, and refreshIfOnline then pushes it to any live session,
        // so a logged-in holder gets the new op state without logging in again.
        plugin.getPermissionLink().getNativeManager().setOp(username, grant);
        refreshIfOnline(username);
        sender.sendMessage(Component.text("Account \"" + username + "\" is now " + (grant ? "OP." : "not OP.")));
        return true;
    }

    /** Lists, adds and removes custom permission nodes on a logpass account. */
    private boolean handlePerm(CommandSender sender, String[] args) {
        if (!sender.hasPermission("logpass.admin")) {
            sender.sendMessage(Component.text("You do not have permission to manage account permissions."));
            return true;
        }
        // With fewer than three arguments, args[2] would be out of range. The list action needs
        // exactly these three, while add and remove check for a fourth below.
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /pass perm <add|remove|list> <username> [node]"));
            return true;
        }

        String action = args[1].toLowerCase();
        String username = args[2];

        // When LuckPerms is installed, steer the admin to LuckPerms directly
        // rather than the basic per-account store.
        if (plugin.getPermissionLink().isUsingLuckPerms()) {
            // This runs before the account lookup, so the LuckPerms hint is given for any name,
            // whether or not it has an account.
            sender.sendMessage(Component.text("LuckPerms is installed - manage permissions with /lp user " + PermissionLink.accountUuid(username) + " permission set <node> true|false instead."));
            return true;
        }

        if (!plugin.getDataManager().accountExists(username)) {
            sender.sendMessage(Component.text("No account named \"" + username + "\"."));
            return true;
        }

        // An unknown action still passes the checks above and only then falls to the default usage
        // reply.
        switch (action) {
            case "list" -> {
                List<String> nodes = plugin.getPermissionLink().getNativeManager().getPermissions(username);
                sender.sendMessage(Component.text(nodes.isEmpty()
                        ? "\"" + username + "\" has no extra permission nodes."
                        : "\"" + username + "\" permissions: " + String.join(", ", nodes)));
            }
            case "add" -> {
                if (args.length != 4) {
                    sender.sendMessage(Component.text("Usage: /pass perm add <username> <node>"));
                    return true;
                }
                String node = args[3];
                // addPermission returns false when the node is already present, which picks the
                // second reply. The live session is refreshed either way.
                boolean added = plugin.getPermissionLink().getNativeManager().addPermission(username, node);
                refreshIfOnline(username);
                sender.sendMessage(Component.text(added
                        ? "Added \"" + node + "\" to \"" + username + "\"."
                        : "\"" + username + "\" already has \"" + node + "\"."));
            }
            case "remove" -> {
                if (args.length != 4) {
                    sender.sendMessage(Component.text("Usage: /pass perm remove <username> <node>"));
                    return true;
                }
                String node = args[3];
                // removePermission returns false when the node was not there, which picks the
                // second reply. The refresh still runs.
                boolean removed = plugin.getPermissionLink().getNativeManager().removePermission(username, node);
                refreshIfOnline(username);
                sender.sendMessage(Component.text(removed
                        ? "Removed \"" + node + "\" from \"" + username + "\"."
                        : "\"" + username + "\" doesn't have \"" + node + "\"."));
            }
            default -> sender.sendMessage(Component.text("Usage: /pass perm <add|remove|list> <username> [node]"));
        }
        return true;
    }

    /** Re-applies native permissions to whoever is currently logged into the account, if anyone is. */
    private void refreshIfOnline(String username) {
        // getAccount gives null for online players who are not logged in, and
        // equalsIgnoreCase(null) is false, so they are skipped. Because the match ignores case, an
        // admin typing steve refreshes a session logged in as Steve, and the session's own
        // spelling is passed to apply.
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            String account = plugin.getAccount(online.getUniqueId());
            if (username.equalsIgnoreCase(account)) {
                plugin.getPermissionLink().apply(online, account);
            }
        }
    }

    /** Prints the UUID that represents this account to LuckPerms. */
    private boolean handleUuid(CommandSender sender, String[] args) {
        // This is the same lookup as /uuid with one argument. The UUID is printed only for names
        // that have an account.
        if (!sender.hasPermission("logpass.admin")) {
            sender.sendMessage(Component.text("You do not have permission to look up account UUIDs."));
            return true;
        }
        if (args.length != 2) {
            sender.sendMessage(Component.text("Usage: /pass uuid <username>"));
            return true;
        }

        String username = args[1];
        if (!plugin.getDataManager().accountExists(username)) {
            sender.sendMessage(Component.text("No account named \"" + username + "\"."));
            return true;
        }

        sender.sendMessage(Component.text(PermissionLink.accountUuid(username).toString()));
        return true;
    }

    /** Saves the player's current location as the join spawn. Admin only. */
    private boolean handleSetSpawn(CommandSender sender, String[] args) {
        if (!sender.hasPermission("logpass.admin")) {
            sender.sendMessage(Component.text("You do not have permission to set the spawn."));
            return true;
        }
        // The permission check comes before the player check, so the console is refused for lack
        // of permission when it lacks it. A console that has the permission gets the plain-text
        // reply below, since it has no location to save.
        if (sender instanceof Player player) {
            plugin.getSpawnManager().setSpawn(player.getLocation());
            player.sendMessage(Component.text("Join spawn set to your current location."));
            return true;
        }
        sender.sendMessage("Only players can set the spawn - stand where you want it and run this command.");
        return true;
    }

    /** Creates a brand new account. Admin only. */
    private boolean handleCreate(CommandSender sender, String[] args) {
        if (!sender.hasPermission("logpass.admin")) {
            sender.sendMessage(Component.text("You do not have permission to create accounts."));
            return true;
        }
        if (args.length != 3) {
            sender.sendMessage(Component.text("Usage: /pass create <username> <password>"));
            return true;
        }

        String username = args[1];
        String password = args[2];

        // Existence is checked before length, so a taken name is reported even when the password
        // is also too short.
        if (plugin.getDataManager().accountExists(username)) {
            sender.sendMessage(Component.text("An account named \"" + username + "\" already exists."));
            return true;
        }
        if (!passesMinLength(sender, password)) {
            return true;
        }

        // This call is what creates the account. Reset makes the same call on an existing account,
        // so the existence check above is all that separates create from reset.
        plugin.getDataManager().setPassword(username, password);
        // With LuckPerms installed, print the account's UUID so an admin can
        // set up its permissions there.
        if (plugin.getPermissionLink().isUsingLuckPerms()) {
            sender.sendMessage(Component.text("Account \"" + username + "\" created. LuckPerms UUID: " + PermissionLink.accountUuid(username)));
        } else {
            sender.sendMessage(Component.text("Account \"" + username + "\" created. Use /pass op and /pass perm to manage its permissions."));
        }
        return true;
    }

    /** Resets another account's password to a brand new one. Admin only. */
    private boolean handleReset(CommandSender sender, String[] args) {
        if (!sender.hasPermission("logpass.admin")) {
            sender.sendMessage(Component.text("You do not have permission to reset passwords."));
            return true;
        }
        if (args.length != 3) {
            sender.sendMessage(Component.text("Usage: /pass reset <username> <newPassword>"));
            return true;
        }

        String username = args[1];
        String newPassword = args[2];

        // Reset never creates an account: an unknown name is turned away and pointed to create.
        if (!plugin.getDataManager().accountExists(username)) {
            sender.sendMessage(Component.text("No account named \"" + username + "\". Use /pass create instead."));
            return true;
        }
        if (!passesMinLength(sender, newPassword)) {
            return true;
        }

        // Only the stored password changes. A session already logged into this account is left as
        // it is.
        plugin.getDataManager().setPassword(username, newPassword);
        sender.sendMessage(Component.text("Password for \"" + username + "\" has been reset."));
        return true;
    }

    /**
     * Two forms, told apart by whether the command sender is an admin: with
     * {@code logpass.admin}, /pass delete <username> deletes that account
     * outright (logging it out if active, and its saved data too); for any
     * other player, /pass delete <password> lets them delete their own
     * account instead, but they have to prove it by password first.
     */
    private boolean handleDelete(CommandSender sender, String[] args) {
        // Both forms take exactly one operand, so the sender's permission, not the argument,
        // decides whether args[1] is a username or a password. An admin therefore always gets the
        // username form.
        if (args.length != 2) {
            sender.sendMessage(Component.text("Usage: /pass delete <username>  (admin)  or  /pass delete <password>  (delete your own account)"));
            return true;
        }

        if (sender.hasPermission("logpass.admin")) {
            String username = args[1];
            // The boolean from deleteAccount doubles as the existence check. On false, nothing
            // else is touched. On true, the session, the saved player data and the native
            // permission entry are removed, and the native store is cleared whether or not
            // LuckPerms is in use.
            if (!plugin.getDataManager().deleteAccount(username)) {
                sender.sendMessage(Component.text("No account named \"" + username + "\"."));
                return true;
            }
            plugin.logoutAccount(username);
            plugin.getPlayerDataManager().delete(username);
            plugin.getPermissionLink().getNativeManager().delete(username);
            sender.sendMessage(Component.text("Account \"" + username + "\" deleted."));
            return true;
        }

        if (sender instanceof Player player) {
            String username = plugin.getAccount(player.getUniqueId());
            // A player who is not logged in has no account to delete, so a null from getAccount
            // stops here.
            if (username == null) {
                player.sendMessage(Component.text("You must be logged in to delete your account."));
                return true;
            }

            String password = args[1];
            if (!plugin.getDataManager().checkPassword(username, password)) {
                player.sendMessage(Component.text("Incorrect password."));
                return true;
            }

            // The password check above already showed that the account exists, so the result of
            // deleteAccount is not read here. logoutAccount then ends the caller's own session.
            plugin.getDataManager().deleteAccount(username);
            plugin.logoutAccount(username);
            plugin.getPlayerDataManager().delete(username);
            plugin.getPermissionLink().getNativeManager().delete(username);
            player.sendMessage(Component.text("Your account \"" + username + "\" has been deleted."));
            return true;
        }

        sender.sendMessage("Only players can delete their own account.");
        return true;
    }

    /** Lets a logged-in player change their own password. Players only. */
    private boolean handleChange(CommandSender sender, String[] args) {
        // The player check comes first because the account is found from the sender's UUID, not
        // from an argument.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can change their own password.");
            return true;
        }
        if (args.length != 3) {
            player.sendMessage(Component.text("Usage: /pass change <oldPassword> <newPassword>"));
            return true;
        }

        String username = plugin.getAccount(player.getUniqueId());
        if (username == null) {
            player.sendMessage(Component.text("You must be logged in to change your password."));
            return true;
        }

        String oldPassword = args[1];
        String newPassword = args[2];

        // The old password is verified before the new one's length is checked, so a wrong current
        // password is reported first.
        if (!plugin.getDataManager().checkPassword(username, oldPassword)) {
            player.sendMessage(Component.text("Your current password is incorrect."));
            return true;
        }
        if (!passesMinLength(player, newPassword)) {
            return true;
        }

        plugin.getDataManager().setPassword(username, newPassword);
        player.sendMessage(Component.text("Password changed."));
        return true;
    }

    /**
     * The minimum comes from min-password-length in the config, or 4 when the key is absent. With
     * 4, abc (3 characters) is refused and abcd passes. The refusal message is sent here, so
     * callers just return true when this returns false.
     */
    private boolean passesMinLength(CommandSender sender, String password) {
        int minLength = plugin.getConfig().getInt("min-password-length", 4);
        if (password.length() < minLength) {
            sender.sendMessage(Component.text("Password must be at least " + minLength + " characters."));
            return false;
        }
        return true;
    }
}
