// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.configuration.file;

// The header is not written, and defaults are always copied.
public class YamlConfigurationOptions {
    public YamlConfigurationOptions header(String header) {
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copy) {
        return this;
    }
}
