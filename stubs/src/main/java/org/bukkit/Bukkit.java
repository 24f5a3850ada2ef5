// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    public static void setServer(Server server) {
        // Overwrites any earlier server; Bukkit throws UnsupportedOperationException once one is
        // set.
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static boolean getOnlineMode() {
        return false;
    }

    public static String getName() {
        return "Paper stand-in";
    }

    public static String getVersion() {
        return "stand-in";
    }
}
