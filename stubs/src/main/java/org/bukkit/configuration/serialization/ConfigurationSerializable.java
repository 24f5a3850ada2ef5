// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.configuration.serialization;

import java.util.Map;

// Implementations also have a static deserialize(Map<String, Object>).
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
