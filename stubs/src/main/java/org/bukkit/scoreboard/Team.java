// Stand-in for org.bukkit.scoreboard.Team: its players' names and options.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Team {
    public enum Option {
        NAME_TAG_VISIBILITY
    }

    public enum OptionStatus {
        ALWAYS, NEVER
    }

    public final String name;
    public final Set<String> entries = new LinkedHashSet<>();
    public final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    public ChatColor color;

    Team(String name) {
        this.name = name;
    }

    public void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }

    /**
     * Any color is kept here, null too, where Bukkit throws for null or a formatting code.
     */
    public void setColor(ChatColor color) {
        this.color = color;
    }

    public void addPlayer(Player player) {
        entries.add(player.getName());
    }

    public boolean removePlayer(Player player) {
        return entries.remove(player.getName());
    }

    @Override
    public String toString() {
        return name + " " + options;
    }
}
