// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {
    UUID getUniqueId();
}
