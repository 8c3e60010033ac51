// Stand-in for org.bukkit.scoreboard.ScoreboardManager: one main scoreboard and new empty ones.
package org.bukkit.scoreboard;

public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return main;
    }

    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}
