/*
 * Holds two shared boss bars, one for remaining time and one for living crewmates. Both are
 * created once and shown to every player added to them. Time progress is remaining over total and
 * turns red in the final phase, and the crewmate bar is scaled against ten players.
 */
package com.example.amongushideandseek.game;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossbarManager {

    private BossBar timeBossBar;
    private BossBar crewmateBossBar;

    public BossbarManager() {
        this.timeBossBar = Bukkit.createBossBar("游戏时间", BarColor.GREEN, BarStyle.SOLID);
        this.crewmateBossBar = Bukkit.createBossBar("存活 幸存者", BarColor.BLUE, BarStyle.SOLID);
    }

    public void addPlayer(Player player) {
        timeBossBar.addPlayer(player);
        crewmateBossBar.addPlayer(player);
    }

    public void removePlayer(Player player) {
        timeBossBar.removePlayer(player);
        crewmateBossBar.removePlayer(player);
    }

    public void updateTimeBossBar(int remainingTime, int totalTime, boolean isFinalPhase) {
        remainingTime = Math.max(0, remainingTime); // 确保时间不会为负数
        // Example: 30 of 120 seconds gives 0.25. A negative remaining time was raised to 0 above,
        // so in that case the bar reads empty.
        double progress = (double) remainingTime / totalTime;
        progress = Math.max(0.0, Math.min(1.0, progress)); // 限制进度在0.0到1.0之间
        timeBossBar.setProgress(progress);
        timeBossBar.setTitle("游戏时间: " + remainingTime + "秒");
        timeBossBar.setColor(isFinalPhase ? BarColor.RED : BarColor.GREEN);
    }

    public void updateCrewmateBossBar(int crewmateCount) {
        crewmateBossBar.setTitle("存活: " + crewmateCount);
        // Counts are scaled against 10, so 4 gives 0.4, while 12 fills the bar and only the title
        // shows 12.
        crewmateBossBar.setProgress(Math.max(0.0, Math.min(1.0, crewmateCount / 10.0))); // 限制进度在0.0到1.0之间
    }

    public void showBossBars() {
        timeBossBar.setVisible(true);
        crewmateBossBar.setVisible(true);
    }

    /**
     * Hiding keeps players attached to both bars. clearBossBars detaches them, after which
     * addPlayer is needed again.
     */
    public void hideBossBars() {
        timeBossBar.setVisible(false);
        crewmateBossBar.setVisible(false);
    }

    public void clearBossBars() {
        timeBossBar.removeAll();
        crewmateBossBar.removeAll();
    }
}
