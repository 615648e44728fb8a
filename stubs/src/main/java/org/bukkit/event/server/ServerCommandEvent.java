package org.bukkit.event.server;

/** Stand-in for the Bukkit API: a command typed at the console, without a leading slash. */
public class ServerCommandEvent {
    private final String command;

    public ServerCommandEvent(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
