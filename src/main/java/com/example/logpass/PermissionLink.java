package com.example.logpass;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

/**
 * Puts the permissions and op status of an account on the player logged into it. They come from
 * LuckPerms, under the account's UUID, when it is enabled, and otherwise from the native store.
 */
public class PermissionLink {

    // With LuckPerms, op status is this node on the account's user.
    private static final String OP_NODE = "logpass.op";

    private final LogPass plugin;
    private final NativePermissionManager nativeManager;
    // The attachment each linked player holds, so it can be replaced or removed.
    private final Map<UUID, PermissionAttachment> attachments = new HashMap<>();

    public PermissionLink(LogPass plugin) {
        this.plugin = plugin;
        this.nativeManager = new NativePermissionManager(plugin, new File(plugin.getDataFolder(), "permissions.yml"));
    }

    // One fixed UUID per account, whatever the case of its name.
    public static UUID accountUuid(String account) {
        return UUID.nameUUIDFromBytes(account.toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    public boolean isUsingLuckPerms() {
        return plugin.getServer().getPluginManager().isPluginEnabled("LuckPerms");
    }

    public NativePermissionManager getNativeManager() {
        return nativeManager;
    }

    public void apply(Player player, String account) {
        clear(player);
        boolean luckPerms = isUsingLuckPerms();
        Map<String, Boolean> permissions = new HashMap<>();
        if (luckPerms) {
            permissions.putAll(LuckPermsAccess.permissions(accountUuid(account)));
        } else {
            nativeManager.getPermissions(account).forEach(node -> permissions.put(node, true));
        }
        PermissionAttachment attachment = player.addAttachment(plugin);
        permissions.forEach(attachment::setPermission);
        attachments.put(player.getUniqueId(), attachment);
        player.setOp(luckPerms ? permissions.getOrDefault(OP_NODE, false) : nativeManager.isOp(account));
    }

    public void clear(Player player) {
        PermissionAttachment attachment = attachments.remove(player.getUniqueId());
        if (attachment != null) {
            player.removeAttachment(attachment);
        }
        player.setOp(false);
    }

    // Records on the account the op status that the player was just given or lost.
    public void setOpLink(Player player, String account, boolean op) {
        if (isUsingLuckPerms()) {
            LuckPermsAccess.setOp(accountUuid(account), op);
        } else {
            nativeManager.setOp(account, op);
        }
    }

    // Every use of the LuckPerms API is here, so its classes load only once it is enabled.
    private static final class LuckPermsAccess {

        static Map<String, Boolean> permissions(UUID uuid) {
            User user = LuckPermsProvider.get().getUserManager().loadUser(uuid).join();
            return user.getCachedData().getPermissionData().getPermissionMap();
        }

        static void setOp(UUID uuid, boolean op) {
            LuckPermsProvider.get().getUserManager().modifyUser(uuid, user -> {
                user.data().remove(Node.builder(OP_NODE).value(!op).build());
                user.data().add(Node.builder(OP_NODE).value(op).build());
            }).join();
        }
    }
}
