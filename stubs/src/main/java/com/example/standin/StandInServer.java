// Paper server stand-in, not a Minecraft server: loads one plug-in, plays the console lines that the
// README lists, read from standard input, and prints what players and the console are sent.
package com.example.standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private record Handler(EventPriority priority, Listener listener, Method method) {
    }

    private final PrintStream out;
    private final World world = () -> "world";
    private final Sender console;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Long, List<Runnable>> tasks = new HashMap<>();
    private long tick;

    // Usage: java -jar paper-stand-in.jar PLUGIN.jar [--luckperms]
    public static void main(String[] args) throws Exception {
        URL jar = new File(args[0]).toURI().toURL();
        ClassLoader loader = new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader());
        StandInServer server = new StandInServer(new File("."), loader, Arrays.asList(args).contains("--luckperms"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
        System.exit(0);
    }

    // Enables the LuckPerms stand-in first when asked, then the plug-in whose plugin.yml the loader holds.
    @SuppressWarnings("unchecked")
    public StandInServer(File dir, ClassLoader loader, boolean luckPerms, PrintStream out)
            throws IOException, ReflectiveOperationException {
        this.out = out;
        console = new Sender("console", out);
        Bukkit.setServer(this);
        if (luckPerms) {
            enable(new StandInLuckPerms(), "LuckPerms", "5.4", Set.of("lp"), dir);
        }
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            Map<String, Object> yml = new Yaml().load(in);
            Object plugin = loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
            enable((JavaPlugin) plugin, (String) yml.get("name"), String.valueOf(yml.get("version")),
                    ((Map<String, Object>) yml.get("commands")).keySet(), dir);
        }
    }

    private void enable(JavaPlugin plugin, String name, String version, Set<String> labels, File dir) {
        labels.forEach(label -> commands.put(label, new PluginCommand()));
        plugin.init(this, new PluginDescriptionFile(name, version), new File(dir, "plugins/" + name));
        plugins.put(name, plugin);
        plugin.setEnabled(true);
    }

    public void stop() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        for (int i = enabled.size() - 1; i >= 0; i--) {
            enabled.get(i).setEnabled(false);
        }
    }

    // Plays one console line, then runs one tick.
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        switch (words[0]) {
            case "join" -> {
                StandInPlayer player = new StandInPlayer(this, rest, new Location(world, 0, 64, 0), out);
                players.put(rest, player);
                call(new PlayerJoinEvent(player));
            }
            case "console" -> {
                if (!call(new ServerCommandEvent(rest)).isCancelled()) {
                    command(console, rest);
                }
            }
            case "wait" -> {
                // "wait N" runs N*20-1 ticks here plus the one that line() always runs, so N*20 in
                // all; Paper ticks in real time at 20 per second rather than once per input line.
                for (int i = 1; i < Integer.parseInt(rest) * 20; i++) {
                    tick();
                }
            }
            default -> {
                StandInPlayer player = players.get(words[0].equals("quit") ? rest : words[0].replaceFirst(":$", ""));
                if (player == null) {
                    out.println("Unknown line: " + line);
                } else if (words[0].equals("quit")) {
                    quit(player);
                } else if (words[0].endsWith(":")) {
                    type(player, rest);
                } else {
                    act(player, words);
                }
            }
        }
        tick();
    }

    private void type(StandInPlayer player, String text) {
        if (text.startsWith("/")) {
            if (!call(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) {
                command(player, text.substring(1));
            }
            return;
        }
        Set<Audience> viewers = new LinkedHashSet<>(players.values());
        viewers.add(console);
        // The chat event is fired and rendered on the calling thread, before this line's tick;
        // Paper fires it off the main thread.
        AsyncChatEvent chat = call(new AsyncChatEvent(player, viewers, Component.text(text),
                (source, name, message, viewer) -> Component.text("<" + source.getName() + "> ").append(message)));
        if (!chat.isCancelled()) {
            Component name = Component.text(player.getName());
            viewers.forEach(viewer -> viewer.sendMessage(chat.renderer().render(player, name, chat.message(), viewer)));
        }
    }

    private void act(StandInPlayer player, String[] words) {
        Event event = switch (words[1]) {
            case "move" -> new PlayerMoveEvent(player, player.getLocation(), new Location(world,
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "break" -> new BlockBreakEvent(player);
            case "place" -> new BlockPlaceEvent(player);
            case "interact" -> new PlayerInteractEvent(player);
            case "damage" -> new EntityDamageEvent(player);
            case "give" -> {
                player.give(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])));
                yield null;
            }
            default -> {
                out.println(player.status());
                yield null;
            }
        };
        if (event == null) {
            return;
        }
        if (call(event).isCancelled()) {
            out.println(player.getName() + " " + words[1] + " cancelled");
            return;
        }
        if (event instanceof PlayerMoveEvent move) {
            player.teleport(move.getTo());
        } else if (event instanceof EntityDamageEvent) {
            player.setHealth(Math.max(0, player.getHealth() - Double.parseDouble(words[2])));
        }
        out.println(player.getName() + " " + words[1] + " done");
    }

    // A plug-in's command, else the built-in op and deop.
    private void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0].toLowerCase());
        boolean op = words[0].equals("op");
        if (command != null) {
            command.execute(sender, words[0], args);
        } else if ((op || words[0].equals("deop")) && sender.hasPermission("minecraft.command." + words[0])) {
            Player target = args.length == 1 ? getPlayerExact(args[0]) : null;
            if (target == null) {
                sender.sendMessage("No player was found");
            } else {
                target.setOp(op);
                sender.sendMessage("Made " + target.getName() + (op ? " a server operator" : " no longer a server operator"));
            }
        } else {
            sender.sendMessage("Unknown or incomplete command");
        }
    }

    void quit(StandInPlayer player) {
        call(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    private <E extends Event> E call(E event) {
        // Every handler whose parameter accepts the event runs, even after an earlier one
        // cancelled it, because ignoreCancelled is never read; Paper skips such handlers for
        // cancelled events.
        for (Handler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    // A throwing handler stops the event and the exception reaches the caller;
                    // Paper logs it and goes on to the next handler.
                    throw new IllegalStateException(e);
                }
            }
        }
        return event;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also registers non-public @EventHandler methods
        // declared on the listener class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) {
                handlers.add(new Handler(handler.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return plugins.containsKey(name) && plugins.get(name).isEnabled();
    }

    @Override
    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.computeIfAbsent(tick + Math.max(1, delay), t -> new ArrayList<>()).add(task);
        // An empty task object comes back; Paper's task can be cancelled and reports its id.
        return new BukkitTask() {
        };
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    private void tick() {
        List<Runnable> due;
        synchronized (this) {
            due = tasks.remove(++tick);
        }
        if (due != null) {
            due.forEach(Runnable::run);
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        // Case-sensitive map lookup; Paper matches the name ignoring case.
        return players.get(name);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }
}
