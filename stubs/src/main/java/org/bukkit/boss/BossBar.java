// Stand-in for org.bukkit.boss.BossBar: visible when made, as in Bukkit.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {
    public final List<Player> players = new ArrayList<>();
    public String title;
    public BarColor color;
    public double progress = 1.0;
    public boolean visible = true;

    public BossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public void removeAll() {
        players.clear();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(BarColor color) {
        this.color = color;
    }

    /**
     * Any value is kept here; Bukkit throws IllegalArgumentException for progress outside 0 to 1.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return title + " " + progress + " " + color + (visible ? " visible" : " hidden");
    }
}
