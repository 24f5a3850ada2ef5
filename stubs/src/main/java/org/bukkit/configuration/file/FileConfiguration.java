// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// Nested maps under dotted paths, written as YAML by SnakeYAML.
public abstract class FileConfiguration {
    Map<String, Object> root = new LinkedHashMap<>();

    public Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            // A nested level comes back as a plain Map; Bukkit returns a ConfigurationSection.
            value = map.get(part);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = root;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            // A non-map value already on the path throws ClassCastException here; Bukkit replaces
            // it with a new section.
            map = (Map<String, Object>) map.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        }
        if (value == null) {
            map.remove(parts[parts.length - 1]);
        } else {
            map.put(parts[parts.length - 1], value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return contains(path);
    }

    // Defaults are copied in at once.
    public void addDefault(String path, Object value) {
        if (!isSet(path)) {
            set(path, value);
        }
    }

    // Top-level keys only.
    public Set<String> getKeys(boolean deep) {
        // The live key set comes back, so removing from it changes the configuration; Bukkit
        // returns a copy.
        return root.keySet();
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            list.forEach(item -> strings.add(String.valueOf(item)));
        }
        return strings;
    }

    public Location getLocation(String path) {
        return get(path) instanceof Location location ? location : null;
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(root)));
    }

    // A serializable value is written as its map, tagged "==" with its class.
    static Object toYaml(Object value) {
        if (value instanceof ConfigurationSerializable serializable) {
            Map<String, Object> map = new LinkedHashMap<>(Map.of("==", value.getClass().getName()));
            map.putAll(serializable.serialize());
            value = map;
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((key, item) -> copy.put(key.toString(), toYaml(item)));
            return copy;
        }
        return value instanceof List<?> list ? list.stream().map(FileConfiguration::toYaml).toList() : value;
    }

    static Object fromYaml(Object value) {
        if (value instanceof List<?> list) {
            return list.stream().map(FileConfiguration::fromYaml).toList();
        }
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        map.forEach((key, item) -> copy.put(key.toString(), fromYaml(item)));
        Object type = copy.remove("==");
        try {
            // Any class with a static deserialize(Map) is read here; Bukkit reads only classes
            // registered with ConfigurationSerialization.
            return type == null ? copy : Class.forName((String) type).getMethod("deserialize", Map.class).invoke(null, copy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read a " + type, e);
        }
    }
}
