package org.bukkit;

/** Stand-in for the Bukkit API: the colours RPTime uses, printed as Bukkit's colour codes. */
public enum ChatColor {
    GOLD, GREEN, WHITE, RED;

    @Override
    public String toString() {
        return "\u00a7" + "6afc".charAt(ordinal());
    }
}
