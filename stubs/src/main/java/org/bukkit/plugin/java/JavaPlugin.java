package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Server;
import org.bukkit.configuration.Configuration;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for the Bukkit API: the base of a plug-in, set up by the stand-in server before onEnable(). */
public class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private Configuration config;

    public void init(Server server, PluginDescriptionFile description, File dataFolder) throws IOException {
        this.server = server;
        this.description = description;
        config = new Configuration(new File(dataFolder, "config.yml"), getClass().getClassLoader().getResourceAsStream("config.yml"));
    }

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Configuration getConfig() {
        return config;
    }

    /**
     * A write error throws here, unlike Bukkit, which logs it.
     */
    public void saveConfig() {
        config.save();
    }
}
