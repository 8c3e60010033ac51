// Stand-in for org.bukkit.ChatColor: each colour prints as its § code.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GRAY('7'), GREEN('a'), RESET('r'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
