// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.event;

// Handlers run in this order.
public enum EventPriority {
    LOWEST, NORMAL, MONITOR
}
