package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Bukkit API: the console or a player, printing what it is sent after its prefix. */
public class CommandSender {
    private final String prefix;
    public boolean op;
    public final Set<String> permissions = new HashSet<>();

    public CommandSender(String prefix) {
        this.prefix = prefix;
    }

    public void sendMessage(String message) {
        System.out.println(prefix + message);
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
