/*
 * Keeps one shared sidebar scoreboard titled Hide n Seek and assigns it to online players.
 * updateScoreboard wipes every line and rewrites a fixed layout whose only live value is the
 * online player count. It then assigns the board to all online players, both at once and again one
 * tick later. hideScoreboard moves each player onto a brand-new empty scoreboard instead.
 */
package com.example.amongushideandseek.game;

import com.example.amongushideandseek.AmongUsHideAndSeek;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class CustomScoreboardManager {

    private AmongUsHideAndSeek plugin;
    private Scoreboard scoreboard;
    private Objective objective;

    public CustomScoreboardManager(AmongUsHideAndSeek plugin) {
        this.plugin = plugin;
        initializeScoreboard();
    }

    private void initializeScoreboard() {
        ScoreboardManager scoreboardManager = Bukkit.getScoreboardManager();
        this.scoreboard = scoreboardManager.getNewScoreboard();
        // The dummy criterion means scores change only when code sets them.
        this.objective = scoreboard.registerNewObjective("gameInfo", "dummy", ChatColor.GREEN + "Hide n Seek");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
    }

    public void showScoreboard() {
        // 为所有在线玩家显示计分板
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setScoreboard(scoreboard);
        }
        
        // 初始化时更新计分板
        updateScoreboard();
    }

    public void hideScoreboard() {
        // 为所有在线玩家隐藏计分板
        ScoreboardManager scoreboardManager = Bukkit.getScoreboardManager();
        Scoreboard emptyScoreboard = scoreboardManager.getNewScoreboard();
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setScoreboard(emptyScoreboard);
        }
    }

    public void updateScoreboard() {
        // 重置计分板
        for (String entry : scoreboard.getEntries()) {
            // Lines are keyed by their text, so a new online count makes a new entry. Without this
            // reset, a stale "2/20" line would stay next to "3/20".
            scoreboard.resetScores(entry);
        }

        // 设置房间信息
        int maxPlayers = 20; // 默认最大人数
        // maxPlayers is fixed at 20, so five players online display as 5/20.
        int onlinePlayers = Bukkit.getOnlinePlayers().size();
        
        // 基础信息
        objective.getScore(ChatColor.GRAY + "房间设置").setScore(7);
        // The sidebar orders lines by score with the highest at the top, so the scores from 7 down
        // to 0 set the order from top to bottom.
        objective.getScore(ChatColor.WHITE + "最大人数: " + ChatColor.GREEN + onlinePlayers + "/" + maxPlayers).setScore(6);
        objective.getScore(ChatColor.WHITE + "预设: " + ChatColor.GREEN + "自定义").setScore(5);
        objective.getScore(ChatColor.WHITE + "隐私: " + ChatColor.GREEN + "公开").setScore(4);
        objective.getScore("").setScore(3);
        
        // 游戏设置
        objective.getScore(ChatColor.GRAY + "游戏设置").setScore(2);
        
        // 空行：与第3行的空行用不同的条目名，否则会互相覆盖
        objective.getScore(" ").setScore(1);
        
        // 状态
        objective.getScore(ChatColor.AQUA + "等待游戏开始...").setScore(0);
        
        // 为所有在线玩家设置计分板
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setScoreboard(scoreboard);
        }
        
        // 确保玩家能看到计分板
        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
            @Override
            public void run() {
                // Runs once, one tick after the update that scheduled it, and each
                // updateScoreboard call adds one such task.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.setScoreboard(scoreboard);
                }
            }
        }, 1L);
    }

    public void addPlayer(Player player) {
        // 为新加入的玩家显示计分板
        player.setScoreboard(scoreboard);
        // 更新计分板
        updateScoreboard();
    }

    /**
     * Leaves the player's own scoreboard unchanged and only rewrites the lines so the count is
     * refreshed.
     */
    public void removePlayer(Player player) {
        // 更新计分板
        updateScoreboard();
    }
}
