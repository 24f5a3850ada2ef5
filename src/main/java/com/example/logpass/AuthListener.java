package com.example.logpass;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Keeps players who have not logged in from acting on the world, and mirrors OP changes onto the
 * logged-in account.
 */
public class AuthListener implements Listener {

    private final LogPass plugin;

    public AuthListener(LogPass plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Start logged-out; clear any prior session state.
        plugin.logout(player.getUniqueId());
        plugin.getPlayerDataManager().clearLiveData(player);
        // Teleport the player to spawn (if one has been set).
        Location spawn = plugin.getSpawnManager().getSpawn();
        if (spawn != null) {
            player.teleport(spawn);
        }
        plugin.getActivityLogger().logStats(player, null, "JOIN");
        player.sendMessage(Component.text("Please log in with /login <username> <password>"));

        // Kick the player if they do not authenticate within the configured time.
        int timeoutSeconds = plugin.getConfig().getInt("login-timeout-seconds", 60);
        // Checked when the task fires, not at join, so a player who logs in in time is never
        // kicked. With the default of 60 seconds this is 1200 ticks, and 20L keeps the
        // multiplication in long.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline() && !plugin.isLoggedIn(player.getUniqueId())) {
                    player.kick(Component.text("You took too long to log in."));
                }
            }
        }.runTaskLater(plugin, timeoutSeconds * 20L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Read the account before logout below, which removes the mapping; after it this would
        // return null and the save would be skipped.
        String account = plugin.getAccount(player.getUniqueId());
        if (account != null) {
            plugin.getActivityLogger().logStats(player, account, "QUIT");
            // Persist live data, then clear the account's permission link.
            plugin.getPlayerDataManager().save(account, player);
            plugin.getPermissionLink().clear(player);
        }
        plugin.logout(player.getUniqueId());
    }

    // Prevent logged-out players from moving around.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (plugin.isLoggedIn(player.getUniqueId())) return;

        // Only position is compared, so a logged-out player can still turn their head. Snapping
        // back to the start point cancels the step. At LOWEST priority this runs before other
        // handlers.
        if (event.getFrom().getX() != event.getTo().getX()
                || event.getFrom().getY() != event.getTo().getY()
                || event.getFrom().getZ() != event.getTo().getZ()) {
            event.setTo(event.getFrom());
        }
    }

    // Prevent logged-out players from taking damage.
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (plugin.isLoggedIn(player.getUniqueId())) return;
        event.setCancelled(true);
    }

    // Prevent logged-out players from breaking blocks.
    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (plugin.isLoggedIn(event.getPlayer().getUniqueId())) return;
        event.setCancelled(true);
    }

    // Prevent logged-out players from placing blocks.
    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (plugin.isLoggedIn(event.getPlayer().getUniqueId())) return;
        event.setCancelled(true);
    }

    // Prevent logged-out players from interacting (doors, buttons, chests, etc).
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (plugin.isLoggedIn(event.getPlayer().getUniqueId())) return;
        event.setCancelled(true);
    }

    // Prevent logged-out players from chatting and only show chat to
    // logged-in players.
    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (!plugin.isLoggedIn(player.getUniqueId())) {
            event.setCancelled(true);
            player.sendMessage(Component.text("Please log in first with /login <username> <password>"));
            return;
        }
        // Logged-out players do not see chat.
        event.viewers().removeIf(
                viewer -> viewer instanceof Player p && !plugin.isLoggedIn(p.getUniqueId()));
        // Show the chatter's account in front of their message.
        String account = plugin.getAccount(player.getUniqueId());
        // The account is captured once and used for every viewer's rendering of this message.
        event.renderer((source, sourceDisplayName, originalMessage, viewer) ->
                Component.text(source.getName() + " [" + account + "] ").append(originalMessage));
        // Record the chat message alongside the chatter's account.
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        plugin.getActivityLogger().logChat(player.getName(), account, message);
    }

    // Prevent logged-out players from using commands other than /login, and
    // log every command (with /login passwords masked).
    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        String account = plugin.getAccount(player.getUniqueId());
        String logged = event.getMessage();
        // A limit of 3 keeps everything after the username in one part, so a password with spaces
        // is masked whole: "/login alice my pw" logs as "/login alice ****". With no password
        // given, nothing is masked.
        String[] logParts = logged.split("\\s+", 3);
        if (logParts.length == 3 && logParts[0].equalsIgnoreCase("/login")) {
            // Keep the password out of the activity log.
            logged = logParts[0] + " " + logParts[1] + " ****";
        }
        // Logged before the login check, so commands from logged-out players are recorded too,
        // with a null account.
        plugin.getActivityLogger().logCommand(player.getName(), account, logged);
        if (plugin.isLoggedIn(player.getUniqueId())) return;
        // Lower-cased so "/LOGIN" is allowed as well; only the whole first word counts.
        String label = event.getMessage().toLowerCase().split("\\s+")[0];
        if (label.equals("/login")) return;
        event.setCancelled(true);
        player.sendMessage(Component.text("You must log in first."));
    }

    // Mirror OP status onto the account when /op or /deop is run from the
    // server console.
    @EventHandler
    public void onServerCommand(ServerCommandEvent event) {
        checkForOpCommand(event.getCommand());
    }

    // Mirror OP status onto the account when /op or /deop is run by a player.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommandForOpLink(PlayerCommandPreprocessEvent event) {
        // Drops the leading slash so player commands match the console form handled by
        // checkForOpCommand. MONITOR also sees cancelled events; the isOp check a tick later
        // mirrors only a change that actually happened.
        checkForOpCommand(event.getMessage().substring(1));
    }

    // Detect whether the command is /op or /deop targeting a player and, if
    // so, mirror the target's resulting OP status onto their account. The
    // status is read a tick later, after the command has run.
    private void checkForOpCommand(String command) {
        String[] parts = command.trim().split("\\s+");
        if (parts.length < 2) return;
        // Only the bare command names match; the target must be online under the exact name and
        // logged in, otherwise nothing is mirrored.
        boolean op = parts[0].equalsIgnoreCase("op");
        boolean deop = parts[0].equalsIgnoreCase("deop");
        if (!op && !deop) return;
        String targetName = parts[1];

        Bukkit.getScheduler().runTask(plugin, () -> {
            Player target = Bukkit.getPlayerExact(targetName);
            if (target == null) return;
            String account = plugin.getAccount(target.getUniqueId());
            if (account == null) return;
            if (op && target.isOp()) {
                plugin.getPermissionLink().setOpLink(target, account, true);
            } else if (deop && !target.isOp()) {
                plugin.getPermissionLink().setOpLink(target, account, false);
            }
        });
    }
}
