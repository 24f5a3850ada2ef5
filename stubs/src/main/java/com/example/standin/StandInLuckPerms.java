// LuckPerms stand-in, not the real plug-in: a plug-in named LuckPerms that serves, through
// java.lang.reflect.Proxy, just the API members LogPass calls, from nodes kept in memory per user UUID,
// and the console command "lp user UUID permission set NODE true|false".
package com.example.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.ScopedNode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInLuckPerms extends JavaPlugin implements CommandExecutor {
    private final Map<UUID, Map<String, Boolean>> users = new HashMap<>();

    @Override
    public void onEnable() {
        getCommand("lp").setExecutor(this);
        try {
            // The API is registered through this package-private method.
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, proxy(LuckPerms.class, null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 6 || !(args[0] + args[2] + args[3]).equals("userpermissionset")
                || !sender.hasPermission("luckperms.user.permission.set")) {
            sender.sendMessage("Usage: lp user UUID permission set NODE true|false");
            return true;
        }
        users.computeIfAbsent(UUID.fromString(args[1]), id -> new HashMap<>()).put(args[4], Boolean.parseBoolean(args[5]));
        sender.sendMessage("Set " + args[4] + " to " + Boolean.parseBoolean(args[5]) + " for " + args[1] + ".");
        return true;
    }

    // One handler for every API type; the state is a user's nodes, or a node's {key, value}.
    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type, Object state) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            return switch (method.getName()) {
                case "getUserManager" -> proxy(UserManager.class, null);
                case "getNodeBuilderRegistry" -> proxy(NodeBuilderRegistry.class, null);
                // The user comes back at once from memory, whereas the real loadUser may load it
                // from storage asynchronously.
                case "loadUser" -> CompletableFuture.completedFuture(
                        proxy(User.class, users.computeIfAbsent((UUID) args[0], id -> new HashMap<>())));
                // Saving does nothing here, so nodes live only in this plugin's map, unlike the
                // real plugin, which writes them to storage.
                case "saveUser" -> CompletableFuture.completedFuture(null);
                case "getCachedData" -> proxy(CachedDataManager.class, state);
                case "getPermissionData" -> proxy(CachedPermissionData.class, state);
                // Only the nodes set on this user are returned, with none inherited from groups,
                // unlike the real cached permission data.
                case "getPermissionMap" -> Map.copyOf((Map<String, Boolean>) state);
                case "data" -> proxy(NodeMap.class, state);
                case "add" -> {
                    ((Map<String, Boolean>) state).put(((Node) args[0]).getKey(), ((Node) args[0]).getValue());
                    yield DataMutateResult.SUCCESS;
                }
                case "remove" -> ((Map<String, Boolean>) state).remove(((Node) args[0]).getKey(), ((Node) args[0]).getValue())
                        ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
                case "forKey" -> proxy(NodeBuilder.class, new Object[] {args[0], true});
                case "value" -> {
                    ((Object[]) state)[1] = args[0];
                    yield proxy;
                }
                case "build" -> proxy(ScopedNode.class, state);
                case "getKey" -> ((Object[]) state)[0];
                case "getValue" -> ((Object[]) state)[1];
                default -> throw new UnsupportedOperationException(method.getName());
            };
        }));
    }
}
