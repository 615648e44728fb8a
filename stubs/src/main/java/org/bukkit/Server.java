package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Stand-in for a Minecraft server and its plug-in manager: loads one plug-in by its plugin.yml, ticks 20
 * times a second and reads standard input, the player's commands starting with '/', the console's without.
 */
public class Server {
    private final File folder;
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
    private final CommandSender player = new CommandSender("[to Player] ");
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>(); // next tick and period
    private long tick;

    public Server(File folder) {
        this.folder = folder;
    }

    /** Loads the plug-in jar named by the first argument. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; !line.equals("stop"); line = in.ready() ? in.readLine() : "") {
            if (!line.isEmpty()) {
                server.command(line);
            }
            server.tick();
            Thread.sleep(50);
        }
    }

    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    public void command(String line) throws ReflectiveOperationException {
        if (line.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
            callEvent(event);
            if (!event.isCancelled()) {
                player.sendMessage("Unknown command: " + line);
            }
        } else {
            callEvent(new ServerCommandEvent(line));
            if (line.equals("op")) {
                player.op = true;
                System.out.println("Made the player a server operator");
            }
        }
    }

    public void tick() {
        tick++;
        for (BukkitRunnable task : new ArrayList<>(tasks.keySet())) {
            long[] timer = tasks.get(task);
            if (timer != null && timer[0] <= tick) {
                timer[0] += timer[1];
                task.run();
            }
        }
    }

    public void schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + Math.max(delay, 1), period});
    }

    public void cancel(BukkitRunnable task) {
        tasks.remove(task);
    }

    /**
     * Each call makes a new console sender, unlike Bukkit, which returns one shared console
     * sender.
     */
    public CommandSender getConsoleSender() {
        return new CommandSender("");
    }

    /**
     * Returns the server itself, unlike Bukkit, where the plug-in manager is a separate
     * PluginManager object.
     */
    public Server getPluginManager() {
        return this;
    }

    /**
     * The plug-in argument is ignored here, unlike Bukkit, which ties the listener to that
     * plug-in.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    /** Hands the event to the @EventHandler methods of the registered listeners. */
    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public List<World> getWorlds() {
        return worlds;
    }
}
