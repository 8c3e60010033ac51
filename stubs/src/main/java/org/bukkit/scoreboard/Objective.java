// Stand-in for org.bukkit.scoreboard.Objective: a title and a score for each entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard scoreboard;
    public final String displayName;
    public final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard scoreboard, String displayName) {
        this.scoreboard = scoreboard;
        this.displayName = displayName;
    }

    /**
     * The slot argument is ignored in this stub, so any call puts this objective in the sidebar,
     * unlike Bukkit, where null clears it.
     */
    public void setDisplaySlot(DisplaySlot slot) {
        scoreboard.sidebar = this;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }
}
