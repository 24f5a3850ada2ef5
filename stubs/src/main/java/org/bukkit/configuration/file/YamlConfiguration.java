// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfigurationOptions options() {
        return new YamlConfigurationOptions();
    }

    // A missing file gives an empty configuration.
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (fromYaml(new Yaml().load(reader)) instanceof Map<?, ?> map) {
                    config.root = (Map<String, Object>) map;
                }
            } catch (IOException e) {
                // An unreadable file throws here; Bukkit logs the error and returns an empty
                // configuration.
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }
}
