// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.scheduler;

public interface BukkitTask {
}
