// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit;

public enum Material {
    STONE, DIRT, DIAMOND, BREAD
}
