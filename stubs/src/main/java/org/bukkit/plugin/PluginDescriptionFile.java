package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API: a plug-in's plugin.yml. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /**
     * Missing required keys go unchecked here; Bukkit throws InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream stream) throws IOException {
        try (stream) {
            yaml = new Yaml().load(stream);
        }
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }
}
