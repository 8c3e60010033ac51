// Stand-in for org.bukkit.Bukkit: static calls handed to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.scoreboardManager;
    }

    /**
     * Style and flags are ignored, unlike Bukkit.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        BossBar bar = new BossBar(title, color);
        server.bossBars.add(bar);
        return bar;
    }

    /**
     * The holder is dropped, unlike Bukkit, which keeps it.
     */
    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }

    public static void broadcastMessage(String message) {
        server.print("[broadcast] " + message);
    }
}
