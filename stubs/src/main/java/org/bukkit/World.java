package org.bukkit;

/** Stand-in for the Bukkit API: a world of the stand-in server, which prints each change of its time. */
public class World {
    private final String name;
    private long time;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        if (time != this.time) {
            System.out.println("[Server] Time of " + name + " set to " + time);
        }
        this.time = time;
    }
}
