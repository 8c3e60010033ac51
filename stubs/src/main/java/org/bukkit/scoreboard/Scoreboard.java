// Stand-in for org.bukkit.scoreboard.Scoreboard: its objectives, the one in the sidebar, and its teams.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Scoreboard {
    public Objective sidebar;
    private final List<Objective> objectives = new ArrayList<>();
    public final Map<String, Team> teams = new LinkedHashMap<>();

    /**
     * Name and criteria are ignored, so a repeated name adds another objective; Bukkit throws
     * instead.
     */
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        Objective objective = new Objective(this, displayName);
        objectives.add(objective);
        return objective;
    }

    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        for (Objective objective : objectives) {
            entries.addAll(objective.scores.keySet());
        }
        return entries;
    }

    public void resetScores(String entry) {
        for (Objective objective : objectives) {
            objective.scores.remove(entry);
        }
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    /**
     * A repeated name replaces the team here; Bukkit throws.
     */
    public Team registerNewTeam(String name) {
        Team team = new Team(name);
        teams.put(name, team);
        return team;
    }
}
