package org.bukkit.event.player;

import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API: a command a player typed, slash included, before the server runs it. */
public class PlayerCommandPreprocessEvent {
    private final CommandSender player;
    private final String message;
    private boolean cancelled;

    public PlayerCommandPreprocessEvent(CommandSender player, String message) {
        this.player = player;
        this.message = message;
    }

    public CommandSender getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
