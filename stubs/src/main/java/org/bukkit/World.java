// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit;

public interface World {
    String getName();
}
