// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.event;

public interface Listener {
}
