package org.bukkit.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API: a config.yml with the jar's config.yml as defaults; dotted paths walk its sections. */
public class Configuration {
    private final File file;
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private boolean copyDefaults;

    public Configuration(File file, InputStream defaults) throws IOException {
        this.file = file;
        try (defaults) {
            this.values = orEmpty(file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null);
            this.defaults = orEmpty(new Yaml().load(defaults));
        }
    }

    private static Map<String, Object> orEmpty(Map<String, Object> map) {
        return map == null ? new LinkedHashMap<>() : map;
    }

    public Configuration options() {
        return this;
    }

    public void copyDefaults(boolean value) {
        copyDefaults = value;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    /**
     * A value that is not a string throws ClassCastException here, unlike Bukkit, which returns
     * its toString().
     */
    public String getString(String path) {
        return (String) get(path);
    }

    /**
     * A value that is not a list throws ClassCastException here, unlike Bukkit, which does not
     * throw.
     */
    public List<?> getList(String path) {
        return (List<?>) get(path);
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object section, String path) {
        for (String key : path.split("\\.")) {
            section = section instanceof Map ? ((Map<?, ?>) section).get(key) : null;
        }
        return section;
    }

    /** Writes the values, with the missing defaults copied in when copyDefaults is set. */
    public void save() {
        if (copyDefaults) {
            merge(defaults, values);
        }
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.writeString(file.toPath(), new Yaml(options).dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> from, Map<String, Object> into) {
        from.forEach((key, value) -> {
            if (into.get(key) instanceof Map && value instanceof Map) {
                merge((Map<String, Object>) value, (Map<String, Object>) into.get(key));
            } else {
                into.putIfAbsent(key, value);
            }
        });
    }
}
