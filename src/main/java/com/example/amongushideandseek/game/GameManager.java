/*
 * Runs a round-based hide-and-seek game on the server. A ready check in the waiting lobby starts a
 * round, which assigns roles, moves participants to a map and runs a 5-second countdown. The round
 * itself is timed and uses blindness, speed, alarms and compass tracking, then shows end titles
 * and returns everyone to the lobby. Shared state lives in the fields: gameState gates the tasks
 * and commands, players holds the round's participants, imposters and crewmates split them, and
 * remainingTime counts the round down. States go WAITING, COUNTDOWN, ACTIVE, ENDED and back to
 * WAITING, and every repeating task is scheduled on the plugin so stopGame and endGame can cancel
 * them together.
 */
package com.example.amongushideandseek.game;

import com.example.amongushideandseek.AmongUsHideAndSeek;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class GameManager {
    private AmongUsHideAndSeek plugin;
    private GameState gameState;
    /**
     * Participants of the current or last round, filled from the online players in startGame.
     * stopGame empties it; endGame leaves it filled, so the teleport and cleanup after the titles
     * still reach them.
     */
    private List<Player> players;
    /**
     * Filled only by assignRoles, and together with crewmates it holds every participant once.
     * Eliminated crewmates leave the crewmate list, which is how the round detects an imposter
     * win.
     */
    private List<Player> imposters;
    private List<Player> crewmates;
    /**
     * Seconds before the final phase; together with finalHideTime it forms the round length, 30 +
     * 60 = 90 seconds with the defaults.
     */
    private int hideTime;
    private int finalHideTime;
    private Location lobby;
    private List<Map<String, Object>> maps;
    /**
     * Seconds left in the round; the final phase begins once it drops to finalHideTime or below.
     */
    private int remainingTime;
    private BossbarManager bossbarManager;
    private CustomScoreboardManager scoreboardManager;
    /**
     * Returned by canImposterMove; it is false from the start of each round until the 200-tick
     * delayed task in startGameTask sets it.
     */
    private boolean impostersCanMove;
    /**
     * Makes the bell play only on the first final-phase second of a round; startGame resets it.
     */
    private boolean finalPhaseStarted;
    /**
     * Team on the main scoreboard whose members have hidden name tags; participants join it for
     * the length of a round.
     */
    private Team hiddenTeam;
    private Set<Player> readyPlayers; // 存储准备好的玩家
    /**
     * Kept as a reference so stopGame and endGame can cancel it directly and null it before
     * cancelling the rest.
     */
    private BukkitRunnable alarmTask;

    public GameManager(AmongUsHideAndSeek plugin) {
        this.plugin = plugin;
        this.gameState = GameState.WAITING;
        this.players = new ArrayList<>();
        this.imposters = new ArrayList<>();
        this.crewmates = new ArrayList<>();
        this.readyPlayers = new HashSet<>();
        // Defaults of 30 and 60 apply when the keys are missing; startGameTask reads both keys
        // again at each round start.
        this.hideTime = plugin.getConfig().getInt("hide-time", 30);
        this.finalHideTime = plugin.getConfig().getInt("final-hide-time", 60);
        // Only an initial value; startGameTask sets it to the full length again for every round.
        this.remainingTime = hideTime + finalHideTime;
        this.bossbarManager = new BossbarManager();
        this.scoreboardManager = new CustomScoreboardManager(plugin);
        this.impostersCanMove = false;
        this.finalPhaseStarted = false;
        this.maps = new ArrayList<>();
        
        // 从配置文件加载大厅和地图位置
        loadLobbyFromConfig();
        // The maps list is loaded once here; afterwards addMap and removeMap change the list and
        // the config together.
        loadMapsFromConfig();

        // 初始化隐藏队伍
        ScoreboardManager bukkitScoreboardManager = Bukkit.getScoreboardManager();
        Scoreboard scoreboard = bukkitScoreboardManager.getMainScoreboard();
        // An existing team named "hidden" is reused, because registering a second team under a
        // taken name fails. The options below are applied either way.
        hiddenTeam = scoreboard.getTeam("hidden");
        if (hiddenTeam == null) {
            hiddenTeam = scoreboard.registerNewTeam("hidden");
        }
        // NEVER hides the floating name tag of every member, and the RESET colour keeps members'
        // names free of a team colour.
        hiddenTeam.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.NEVER);
        hiddenTeam.setColor(ChatColor.RESET);
        
        // 定期更新计分板
        this.scoreboardManager.showScoreboard();
        startWaitingTask();
    }

    /**
     * Runs every second for the plugin's lifetime, but only while WAITING. It can start a game
     * through checkReadyStatus without any command. cancelTasks also stops it, so stopGame and
     * endGame start it again.
     */
    private void startWaitingTask() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                // The state check lets the task stay scheduled through a round and do nothing.
                // After endGame restarts it, it also stays idle during ENDED until the delayed
                // reset sets WAITING.
                if (gameState == GameState.WAITING) {
                    scoreboardManager.updateScoreboard();
                    // 定期检查玩家物品栏，确保准备按钮存在
                    distributeReadyButtons();
                    checkReadyStatus();
                }
            }
        }, 0L, 20L); // 每20个tick更新一次计分板
    }

    public void startGame() {
        // 清空准备列表
        readyPlayers.clear();
        
        if (gameState != GameState.WAITING) {
            return;
        }

        // 清空所有玩家的物品栏
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Only a start from WAITING clears every online player's inventory, so a start during
            // a round leaves the role items.
            player.getInventory().clear();
            player.updateInventory();
        }

        // The lists are rebuilt from scratch, so a participant of an earlier round who has since
        // left is not carried over.
        players.clear();
        imposters.clear();
        crewmates.clear();

        // Every online player takes part, ready or not; readiness only decides when the start
        // happens.
        for (Player player : Bukkit.getOnlinePlayers()) {
            players.add(player);
            // 添加BossBar给每个玩家
            bossbarManager.addPlayer(player);
        }

        // With fewer than two players the start is dropped and the state stays WAITING. The lobby
        // items cleared above are handed back before returning.
        if (players.size() < 2) {
            Bukkit.broadcastMessage(plugin.getMessage("general.not-enough-players"));
            // 分发准备按钮
            distributeReadyButtons();
            
            // 给所有玩家重新分发返回按钮
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                try {
                    // 检查服务器版本是否为 1.20.5 或更高版本
                    String serverVersion = plugin.getServer().getBukkitVersion();
                    // Only the part before the first '-' is split on dots. For example,
                    // "1.20.6-R0.1-SNAPSHOT" gives [1, 20, 6]. A two-part version such as "1.21"
                    // has no patch number, which counts as 0.
                    String[] versionParts = serverVersion.split("-")[0].split("\\.");
                    boolean isCompatible = false;
                    
                    // With fewer than two parts isCompatible stays false and no button is given.
                    // Examples: "1.20.4" fails all three tests, "1.20.5" passes the last one, and
                    // "1.21" passes on minor > 20.
                    if (versionParts.length >= 2) {
                        // A part that is not a number throws NumberFormatException. The catch
                        // below handles it, so only this player's button is skipped and a warning
                        // is logged.
                        int major = Integer.parseInt(versionParts[0]);
                        int minor = Integer.parseInt(versionParts[1]);
                        int patch = versionParts.length >= 3 ? Integer.parseInt(versionParts[2]) : 0;
                        
                        if (major > 1 || (major == 1 && minor > 20) || (major == 1 && minor == 20 && patch >= 5)) {
                            isCompatible = true;
                        }
                    }
                    
                    if (isCompatible && plugin.getConfig().getBoolean("back-button", false)) {
                        // 检查玩家物品栏第8格是否已经有返回按钮
                        ItemStack slot8Item = player.getInventory().getItem(8);
                        // The bed counts as present only if slot 8 holds an item with exactly this
                        // display name; any other item in that slot is overwritten.
                        if (slot8Item == null || !slot8Item.hasItemMeta() || 
                            !slot8Item.getItemMeta().hasDisplayName() || 
                            !slot8Item.getItemMeta().getDisplayName().equals("§c返回服务器")) {
                            // 第8格没有返回按钮，重新创建并分发
                            ItemStack bedItem = new ItemStack(Material.RED_BED);
                            ItemMeta meta = bedItem.getItemMeta();
                            meta.setDisplayName("§c返回服务器");
                            List<String> lore = new ArrayList<>();
                            lore.add("§7点击返回原服务器");
                            meta.setLore(lore);
                            bedItem.setItemMeta(meta);
                            player.getInventory().setItem(8, bedItem);
                            player.updateInventory();
                        }
                    }
                } catch (Exception e) {
                    // 版本解析或发放失败时仅记录警告
                    plugin.getLogger().warning("Failed to distribute back button: " + e.getMessage());
                }
            }
            return;
        }
        
        // assignRoles shuffles players in place, so the order of the players list is random from
        // here on.
        assignRoles();

        // 传送所有玩家到当前随机地图位置
        Location randomMapLocation = getRandomMapLocation();
        if (randomMapLocation != null) {
            plugin.getLogger().info("将所有玩家传送到随机地图位置");
            for (Player player : players) {
                player.teleport(randomMapLocation);
            }
        } else {
            plugin.getLogger().warning("无法获取地图位置，无法传送玩家");
        }

        // 隐藏计分板
        scoreboardManager.hideScoreboard();
        // Reset here because the round clock only ever sets it to true.
        finalPhaseStarted = false;

        // Leaving WAITING makes the waiting task, toggleReadyStatus and checkReadyStatus ignore
        // input, so a second start cannot overlap this one.
        gameState = GameState.COUNTDOWN;
        startCountdown();
    }

    /**
     * Unlike endGame, the name tags, effects and title reach every online player, not only
     * participants, and WAITING returns immediately with no 10-second delay.
     */
    public void stopGame() {
        // 取消警报任务
        if (alarmTask != null) {
            alarmTask.cancel();
            alarmTask = null;
        }
        
        // 取消游戏中的所有任务，再重启插件常驻的等待任务和玻璃瓶清理任务；插件关闭时不能再安排任务
        plugin.getServer().getScheduler().cancelTasks(plugin);
        if (plugin.isEnabled()) {
            startWaitingTask();
            plugin.startGlassBottleCleanupTask();
        }
        
        // 恢复所有玩家的名称标签可见性并清理游戏状态
        for (Player player : Bukkit.getOnlinePlayers()) {
            // 从隐藏队伍中移除玩家
            if (hiddenTeam != null) {
                hiddenTeam.removePlayer(player);
            }
            // 恢复名称标签可见性
            player.setCustomNameVisible(true);
            player.setPlayerListName(player.getName());
            player.setDisplayName(player.getName());
            
            // 清除所有药水效果
            for (PotionEffect effect : player.getActivePotionEffects()) {
                player.removePotionEffect(effect.getType());
            }
            
            // 向玩家显示游戏已停止的消息
            player.sendTitle("§c游戏被终止", "§e游戏已手动停止", 0, 60, 20);
        }
        
        // 停止的是一局游戏时，参与者恢复冒险模式、传送到大厅并清空物品栏；等待中的大厅物品保留
        if (gameState != GameState.WAITING) {
            // Must run before players is cleared below, since teleportToLobby and clearInventories
            // both iterate that list.
            for (Player player : players) {
                player.setGameMode(GameMode.ADVENTURE);
            }
            teleportToLobby();
            clearInventories();
        }
        
        // 重置游戏状态
        gameState = GameState.WAITING;
        
        // 清空玩家列表
        players.clear();
        imposters.clear();
        crewmates.clear();
        readyPlayers.clear();
        
        // 重置剩余时间
        remainingTime = hideTime + finalHideTime;
        
        // 隐藏和清除BossBar
        bossbarManager.hideBossBars();
        bossbarManager.clearBossBars();
        
        plugin.getLogger().info("游戏已停止");
        plugin.getLogger().info("所有玩家已从隐藏团队中移除，名称标签已恢复显示");
    }

    private void assignRoles() {
        // 每4名玩家1个冒充者，至少1个
        int numImposters = Math.max(1, players.size() / 4);
        // Shuffling first makes the first numImposters entries a random pick. The rest become
        // crewmates, so each participant gets exactly one role.
        Collections.shuffle(players);

        for (int i = 0; i < numImposters; i++) {
            imposters.add(players.get(i));
        }

        for (int i = numImposters; i < players.size(); i++) {
            crewmates.add(players.get(i));
        }

        for (Player player : imposters) {
            player.sendMessage(plugin.getMessage("imposter.role-assignment"));
        }

        for (Player player : crewmates) {
            player.sendMessage(plugin.getMessage("crewmate.role-assignment"));
        }
    }

    private void startCountdown() {
        new BukkitRunnable() {
            // Counter held by the anonymous runnable. Titles show 5 down to 1 on five runs one
            // second apart, and the sixth run, five seconds after the start, ends the countdown.
            int countdown = 5;

            @Override
            public void run() {
                if (countdown <= 0) {
                    plugin.getLogger().info("倒计时结束，开始游戏任务");
                    // Cancelled first so this runnable does not fire again. ACTIVE is set before
                    // startGameTask so the alarm and compass tasks, which stop or skip outside
                    // ACTIVE, see it on their first run.
                    cancel();
                    // 播放ambient.cave音效
                    for (Player player : players) {
                        player.playSound(player.getLocation(), "ambient.cave", 1.0f, 1.0f);
                    }
                    gameState = GameState.ACTIVE;
                    startGameTask();
                    return;
                }

                plugin.getLogger().info("倒计时: " + countdown);
                
                for (Player player : players) {
                    player.sendTitle("§e" + countdown, "§6游戏即将开始", 0, 20, 0);
                }

                countdown--;
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    private void startGameTask() {
        // 重新加载配置
        hideTime = plugin.getConfig().getInt("hide-time", 30);
        finalHideTime = plugin.getConfig().getInt("final-hide-time", 60);
        
        plugin.getLogger().info("开始游戏任务");
        remainingTime = hideTime + finalHideTime;

        // 显示BossBar
        plugin.getLogger().info("显示BossBar");
        bossbarManager.showBossBars();

        // 设置Imposter移动限制
        impostersCanMove = false;
        plugin.getLogger().info("设置Imposter移动限制为: " + impostersCanMove);

        // 将所有玩家游戏模式切换为冒险模式
        plugin.getLogger().info("将所有玩家游戏模式改为冒险模式");
        // Names are blanked in the tab list and display name, and the team hides the floating tag;
        // endGame and stopGame restore them from getName.
        for (Player player : players) {
            player.setGameMode(GameMode.ADVENTURE);
            
            // 隐藏玩家名称标签
                player.setCustomNameVisible(false);
                player.setPlayerListName("");
                player.setDisplayName("");
                // 将玩家添加到隐藏队伍
                hiddenTeam.addPlayer(player);
        }

        // 清空物品栏
        plugin.getLogger().info("清空物品栏");
        // Removes the lobby buttons and anything else, so each participant holds only the role
        // items given next.
        clearInventories();
        
        // 分发物品
        plugin.getLogger().info("分发物品");
        distributeItems();
        
        // 应用游戏效果
        plugin.getLogger().info("应用游戏效果");
        applyGameEffects();
        
        // 启动警报系统
        plugin.getLogger().info("启动警报系统");
        startAlarmSystem();
        
        // 启动Imposter倒计时
        plugin.getLogger().info("启动Imposter倒计时");
        // Its ten one-second titles line up with the 200-tick delay below, so the last title shows
        // just before imposters are freed.
        startImposterCountdown();

        
        // 启动指南针追踪任务
        plugin.getLogger().info("启动指南针追踪任务");
        startCompassTrackingTask();
        
        // 设置10秒后解除Imposter移动限制的延迟任务
        plugin.getLogger().info("设置10秒后解除Imposter移动限制的任务");
        // 200 ticks at 20 ticks per second is 10 seconds after the round starts. The flag does not
        // stop movement by itself; other code reads it through canImposterMove.
        plugin.getServer().getScheduler().runTaskLater(plugin, new Runnable() {
            @Override
            public void run() {
                // 解除Imposter移动限制
                impostersCanMove = true;
                plugin.getLogger().info("解除Imposter移动限制: " + impostersCanMove);
                // 向所有玩家播放entity.ender_dragon.growl音效
                for (Player player : players) {
                    plugin.getLogger().info("向玩家 " + player.getName() + " 播放末影龙音效");
                    player.playSound(player.getLocation(), "entity.ender_dragon.growl", 1.0f, 1.0f);
                    player.sendMessage(plugin.getMessage("imposter.movement-restriction-lifted"));
                }
                plugin.getLogger().info("Imposter移动限制已解除");
            }
        }, 200L); // 200 ticks = 10 seconds

        // 启动主游戏任务
        plugin.getLogger().info("启动游戏主任务");
        // Main round clock, run every 20 ticks. The counter drops before use, so with 30 and 60
        // the first run shows 89, the final phase starts when it reaches 60 after 30 runs, and the
        // round ends on the run that reaches 0.
        plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                remainingTime--;
                plugin.getLogger().info("剩余游戏时间: " + remainingTime);

                // Compared against the live field, so setFinalHideTime during a round moves the
                // phase boundary at once.
                boolean isFinalPhase = remainingTime <= finalHideTime;
                plugin.getLogger().info("是否进入终局阶段: " + isFinalPhase);

                // 更新BossBar
                plugin.getLogger().info("更新BossBar");
                // The total is computed from the fields on every run and serves as the bar's
                // maximum.
                bossbarManager.updateTimeBossBar(remainingTime, hideTime + finalHideTime, isFinalPhase);
                bossbarManager.updateCrewmateBossBar(crewmates.size());

                // The bell plays only on the first final-phase second; every later second just
                // reapplies the speed effects.
                if (isFinalPhase && !finalPhaseStarted) {
                    plugin.getLogger().info("终局躲藏时间开始，播放bell音效");
                    // 终局躲藏时间开始
                    // 播放minecraft.block.bell.use音效
                    for (Player player : players) {
                        player.playSound(player.getLocation(), "block.bell.use", 1.0f, 1.0f);
                    }
                    finalPhaseStarted = true;
                    plugin.getLogger().info("应用终局阶段效果");
                    applyFinalPhaseEffects();
                } else if (isFinalPhase) {
                    // 每秒更新终局效果
                    plugin.getLogger().info("应用终局阶段效果");
                    applyFinalPhaseEffects();
                }

                // Time running out is checked before the crewmate list, so if both happen on the
                // same second the crewmates win. endGame cancels this task, so it ends the round
                // only once.
                if (remainingTime <= 0) {
                    plugin.getLogger().info("游戏时间结束，Crewmate胜利");
                    endGame(true);
                } else if (crewmates.isEmpty()) {
                    plugin.getLogger().info("所有Crewmate被淘汰，Imposter胜利");
                    endGame(false);
                }
            }
        }, 0, 20);
    }

    /**
     * A true crewmateWin means time ran out. The method cancels every plugin task, including this
     * round's clock and compass tasks, and restarts the two long-lived ones. It shows each
     * participant a title by role, restores names, game mode, lobby position and a cleared
     * inventory, and returns to WAITING 10 seconds later.
     */
    public void endGame(boolean crewmateWin) {
        // 取消警报任务
        if (alarmTask != null) {
            alarmTask.cancel();
            alarmTask = null;
        }
        
        // 取消游戏中的所有任务，再重启插件常驻的等待任务和玻璃瓶清理任务
        plugin.getServer().getScheduler().cancelTasks(plugin);
        startWaitingTask();
        plugin.startGlassBottleCleanupTask();
        
        // ENDED keeps the restarted waiting task idle and blocks ready toggles for the 10 seconds
        // before the delayed reset.
        gameState = GameState.ENDED;
        bossbarManager.hideBossBars();
        
        if (crewmateWin) {
            // Crewmate胜利，Imposter失败
            for (Player player : players) {
                // Roles are read from the imposters list, so eliminated crewmates, who are in
                // neither list, get the crewmate title.
                if (imposters.contains(player)) {
                    player.sendTitle(plugin.getMessage("imposter.defeat"),
                            plugin.getMessage("imposter.defeat-subtitle"),
                            0,
                            60,
                            20);
                } else {
                    player.sendTitle(plugin.getMessage("crewmate.victory"),
                            plugin.getMessage("crewmate.victory-subtitle"),
                            0,
                            60,
                            20);
                }
            }
        } else {
            // Crewmate失败，Imposter胜利
            for (Player player : players) {
                if (imposters.contains(player)) {
                    player.sendTitle(plugin.getMessage("imposter.victory"),
                            plugin.getMessage("imposter.victory-subtitle"),
                            0,
                            60,
                            20);
                } else {
                    player.sendTitle(plugin.getMessage("crewmate.defeat"),
                            plugin.getMessage("crewmate.defeat-subtitle"),
                            0,
                            60,
                            20);
                }
            }
        }

        // 恢复游戏模式
        for (Player player : players) {
            player.setGameMode(GameMode.ADVENTURE);
            
            // 恢复玩家名称标签可见性
            player.setCustomNameVisible(true);
            player.setPlayerListName(player.getName());
            player.setDisplayName(player.getName());
            
            // 从隐藏队伍中移除玩家
            hiddenTeam.removePlayer(player);
        }

        // 传送所有玩家到大厅
        teleportToLobby();

        // 清空物品栏
        clearInventories();
        
        // 清除药水效果
        clearPlayerEffects();

        // 等待一段时间后重置游戏状态
        new BukkitRunnable() {
            @Override
            public void run() {
                // 重置游戏状态
                gameState = GameState.WAITING;
                
                // 重新显示计分板
                scoreboardManager.showScoreboard();
                
                // 分发准备按钮
                distributeReadyButtons();
                
                // 给所有玩家重新分发返回按钮
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    try {
                        // 检查服务器版本是否为 1.20.5 或更高版本
                        String serverVersion = plugin.getServer().getBukkitVersion();
                        // Same version parsing as in startGame: the text before the first '-'
                        // split on dots, with a missing patch read as 0.
                        String[] versionParts = serverVersion.split("-")[0].split("\\.");
                        boolean isCompatible = false;
                        
                        if (versionParts.length >= 2) {
                            int major = Integer.parseInt(versionParts[0]);
                            int minor = Integer.parseInt(versionParts[1]);
                            int patch = versionParts.length >= 3 ? Integer.parseInt(versionParts[2]) : 0;
                            
                            if (major > 1 || (major == 1 && minor > 20) || (major == 1 && minor == 20 && patch >= 5)) {
                                isCompatible = true;
                            }
                        }
                        
                        if (isCompatible && plugin.getConfig().getBoolean("back-button", false)) {
                            // 检查玩家物品栏第8格是否已经有返回按钮
                            ItemStack slot8Item = player.getInventory().getItem(8);
                            if (slot8Item == null || !slot8Item.hasItemMeta() || 
                                !slot8Item.getItemMeta().hasDisplayName() || 
                                !slot8Item.getItemMeta().getDisplayName().equals("§c返回服务器")) {
                                // 第8格没有返回按钮，重新创建并分发
                                ItemStack bedItem = new ItemStack(Material.RED_BED);
                                ItemMeta meta = bedItem.getItemMeta();
                                meta.setDisplayName("§c返回服务器");
                                List<String> lore = new ArrayList<>();
                                lore.add("§7点击返回原服务器");
                                meta.setLore(lore);
                                bedItem.setItemMeta(meta);
                                player.getInventory().setItem(8, bedItem);
                                player.updateInventory();
                            }
                        }
                    } catch (Exception e) {
                        // 版本解析或发放失败时仅记录警告
                        plugin.getLogger().warning("Failed to distribute back button: " + e.getMessage());
                    }
                }
            }
        }.runTaskLater(plugin, 200); // 200 ticks = 10 seconds
        
        // 分发准备按钮（立即生效）
        distributeReadyButtons();
    }

    /**
     * Ignores players not in the crewmate list, so a repeat call for the same player, or a call
     * for an imposter, has no effect.
     */
    public void eliminateCrewmate(Player crewmate) {
        if (crewmates.contains(crewmate)) {
            crewmates.remove(crewmate);
            crewmate.sendMessage(plugin.getMessage("crewmate.eliminated"));
            crewmate.setGameMode(GameMode.SPECTATOR);
            
            // 设置观察者视角到冒充者
            if (!imposters.isEmpty()) {
                // Spectators always follow the first imposter in the shuffled list, whichever
                // imposter made the elimination.
                Player imposter = imposters.get(0);
                crewmate.teleport(imposter);
                crewmate.setSpectatorTarget(imposter);
            }

            // 检查是否所有Crewmate都被淘汰
            if (crewmates.isEmpty()) {
                endGame(false);
            }
        }
    }

    /**
     * The field sets the bossbar total of a running round; the saved config value is what
     * startGameTask loads next round.
     */
    public void setHideTime(int time) {
        this.hideTime = time;
        plugin.getConfig().set("hide-time", time);
        plugin.saveConfig();
    }

    /**
     * Also moves the final-phase threshold of a running round, since the clock compares
     * remainingTime with this field each second.
     */
    public void setFinalHideTime(int time) {
        this.finalHideTime = time;
        plugin.getConfig().set("final-hide-time", time);
        plugin.saveConfig();
    }

    /**
     * Only participants of the current or last round are cleared; online players who did not take
     * part keep their items.
     */
    public void clearInventories() {
        for (Player player : players) {
            player.getInventory().clear();
        }
    }

    public GameState getGameState() {
        return gameState;
    }

    /**
     * Returns the list field itself, the same list the round tasks read, not a copy.
     */
    public List<Player> getImposters() {
        return imposters;
    }

    public List<Player> getCrewmates() {
        return crewmates;
    }

    public boolean isImposter(Player player) {
        return imposters.contains(player);
    }

    public boolean isCrewmate(Player player) {
        return crewmates.contains(player);
    }

    public int getHideTime() {
        return hideTime;
    }

    public int getFinalHideTime() {
        return finalHideTime;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    /**
     * Same sum the clock uses as the bossbar maximum, for example 30 + 60 = 90.
     */
    public int getTotalGameTime() {
        return hideTime + finalHideTime;
    }

    public boolean canImposterMove() {
        return impostersCanMove;
    }
    
    /**
     * Blindness lasts the whole round, (30 + 60) × 20 = 1800 ticks with the defaults. Existing
     * effects are removed first so each participant starts with only these two.
     */
    private void applyGameEffects() {
        // 计算躲藏时间（秒转换为游戏刻）
        int hideTimeTicks = (hideTime + finalHideTime) * 20;
        
        for (Player player : players) {
            // 清除所有药水效果
            for (PotionEffect effect : player.getActivePotionEffects()) {
                player.removePotionEffect(effect.getType());
            }
            
            // 给所有玩家失明效果
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, hideTimeTicks, 0));
            
            // 给所有玩家速度I效果（无限时间）
            // 设置为无限时间，游戏结束后会清除
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 0));
        }
    }
    
    private void applyFinalPhaseEffects() {
        // 给Imposter速度II效果（无限时间）
        for (Player imposter : imposters) {
            imposter.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1));
        }
        
        // 给Crewmate速度I效果（无限时间）
        for (Player crewmate : crewmates) {
            crewmate.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 0));
        }
    }
    
    /**
     * Covers participants only; stopGame clears the effects of every online player itself.
     */
    private void clearPlayerEffects() {
        // 清除所有玩家的药水效果
        for (Player player : players) {
            for (PotionEffect effect : player.getActivePotionEffects()) {
                player.removePotionEffect(effect.getType());
            }
        }
    }
    
    /**
     * Runs every 120 ticks from the start of the round and does nothing before the final phase.
     * During the final phase each run plays a sound and makes the remaining crewmates glow for 60
     * ticks, half of each cycle.
     */
    private void startAlarmSystem() {
        // 启动警报系统，定期播放声音
        alarmTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Stops itself once the round is no longer ACTIVE, in addition to the cancel in
                // stopGame and endGame.
                if (gameState != GameState.ACTIVE) {
                    cancel();
                    return;
                }
                
                boolean isFinalPhase = remainingTime <= finalHideTime;
                
                if (isFinalPhase) {
                    // 终局阶段：播放minecraft.block.note_block.pling
                    for (Player player : players) {
                        player.playSound(player.getLocation(), "block.note_block.pling", 1.0f, 1.0f);
                    }
                    
                    // 给所有Crewmate发光效果（3秒）
                    for (Player crewmate : crewmates) {
                        crewmate.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 60, 0));
                    }
                }
            }
        };
        
        // 每6秒运行一次
        alarmTask.runTaskTimer(plugin, 0L, 120L);
    }

    /**
     * Each second, points every imposter's tracker compass at the nearest remaining crewmate by
     * straight-line distance; it skips outside ACTIVE or when no crewmates are left.
     */
    private void startCompassTrackingTask() {
        // 每秒更新一次指南针方向
        plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                if (gameState != GameState.ACTIVE || crewmates.isEmpty()) {
                    return;
                }

                for (Player imposter : imposters) {
                    // 找到最近的Crewmate
                    Player nearestCrewmate = null;
                    double nearestDistance = Double.MAX_VALUE;

                    for (Player crewmate : crewmates) {
                        double distance = imposter.getLocation().distance(crewmate.getLocation());
                        // Strict less-than keeps the earlier crewmate in the list when two are
                        // equally near.
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearestCrewmate = crewmate;
                        }
                    }

                    if (nearestCrewmate != null) {
                        // 更新玩家指南针的指向
                        for (ItemStack item : imposter.getInventory()) {
                            if (item != null && item.getType() == Material.COMPASS) {
                                CompassMeta meta = (CompassMeta) item.getItemMeta();
                                // Only the compass named as in distributeItems is updated, and the
                                // break stops after the first one found.
                                if (meta != null && meta.getDisplayName() != null && 
                                    meta.getDisplayName().equals("§e幸存者追踪器")) {
                                    // 设置指南针的目标位置为最近的Crewmate的位置
                                    meta.setLodestone(nearestCrewmate.getLocation());
                                    meta.setLodestoneTracked(false);
                                    item.setItemMeta(meta);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }, 0, 20); // 每秒运行一次（20个tick）
    }

    /**
     * Display only: it shows the remaining seconds and restricts nothing itself.
     */
    private void startImposterCountdown() {
        // 显示Imposter移动限制倒计时
        new BukkitRunnable() {
            // Titles show 10 down to 1, and the eleventh run, 10 seconds in, cancels the task.
            int countdown = 10; // 10秒倒计时

            @Override
            public void run() {
                if (countdown <= 0) {
                    cancel();
                    return;
                }

                // 向所有Imposter显示倒计时标题
                for (Player imposter : imposters) {
                    imposter.sendTitle(plugin.getMessage("imposter.movement-restriction"),
                            plugin.getMessage("imposter.movement-restriction-subtitle", "time", countdown),
                            0,
                            20,
                            0);
                }

                countdown--;
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    /**
     * Imposters get a sword and a tracker compass, crewmates three potions and an off-hand torch.
     * It runs after clearInventories, so addItem fills from the first free slot.
     */
    private void distributeItems() {
        // 给Imposter分发物品
        for (Player imposter : imposters) {
            // 分发下界合金剑，带锋利255和耐久3
            ItemStack swordStack = new ItemStack(Material.NETHERITE_SWORD);
            ItemMeta swordMeta = swordStack.getItemMeta();
            swordMeta.setDisplayName("§c击杀");
            
            // 获取附魔对象
            Enchantment sharpness = Enchantment.getByKey(NamespacedKey.minecraft("sharpness"));
            Enchantment unbreaking = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));
            
            if (sharpness != null) {
                swordMeta.addEnchant(sharpness, 255, true);
            }
            if (unbreaking != null) {
                swordMeta.addEnchant(unbreaking, 3, true);
            }
            
            swordStack.setItemMeta(swordMeta);
            imposter.getInventory().addItem(swordStack);
            
            // 分发指南针，名字为幸存者追踪器
            ItemStack compassStack = new ItemStack(Material.COMPASS);
            CompassMeta compassMeta = (CompassMeta) compassStack.getItemMeta();
            compassMeta.setDisplayName("§e幸存者追踪器");
            // 初始设置为随机一个Crewmate的位置
            if (!crewmates.isEmpty()) {
                // Until the tracking task's first update, the compass points where a random
                // crewmate stood at round start.
                Player randomCrewmate = crewmates.get(new Random().nextInt(crewmates.size()));
                compassMeta.setLodestone(randomCrewmate.getLocation());
                compassMeta.setLodestoneTracked(false);
            }
            compassStack.setItemMeta(compassMeta);
            imposter.getInventory().addItem(compassStack);
        }
        
        // 给Crewmate分发物品
        for (Player crewmate : crewmates) {
            // 分发三瓶速度II效果30秒的速度瓶
            for (int i = 0; i < 3; i++) {
                ItemStack potionStack = new ItemStack(Material.POTION);
                PotionMeta potionMeta = (PotionMeta) potionStack.getItemMeta();
                // 添加速度效果，持续30秒（600 ticks）
                potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1), true);
                potionStack.setItemMeta(potionMeta);
                crewmate.getInventory().addItem(potionStack);
            }
            
            // 分发一个火把，发在副手
            ItemStack torchStack = new ItemStack(Material.TORCH);
            // Setting the off hand directly replaces whatever was held there.
            crewmate.getInventory().setItemInOffHand(torchStack);
        }
    }

    public void addPlayerToScoreboard(Player player) {
        if (scoreboardManager != null) {
            scoreboardManager.addPlayer(player);
        }
    }

    public void removePlayerFromScoreboard(Player player) {
        if (scoreboardManager != null) {
            scoreboardManager.removePlayer(player);
        }
    }

    /**
     * The lobby stays null when the key is missing or the named world is not loaded, and
     * teleportToLobby then only logs a warning.
     */
    private void loadLobbyFromConfig() {
        if (plugin.getConfig().contains("lobby.world")) {
            String worldName = plugin.getConfig().getString("lobby.world");
            double x = plugin.getConfig().getDouble("lobby.x");
            double y = plugin.getConfig().getDouble("lobby.y");
            double z = plugin.getConfig().getDouble("lobby.z");
            float yaw = (float) plugin.getConfig().getDouble("lobby.yaw");
            float pitch = (float) plugin.getConfig().getDouble("lobby.pitch");

            World world = plugin.getServer().getWorld(worldName);
            if (world != null) {
                this.lobby = new Location(world, x, y, z, yaw, pitch);
                plugin.getLogger().info("从配置文件加载了大厅位置: " + this.lobby);
            }
        }
    }

    private void loadMapsFromConfig() {
        maps.clear();
        if (plugin.getConfig().contains("maps")) {
            // Only the seven known keys are copied from each raw map; missing keys are stored as
            // null.
            List<Map<?, ?>> configMaps = plugin.getConfig().getMapList("maps");
            for (Map<?, ?> map : configMaps) {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("name", map.get("name"));
                mapData.put("world", map.get("world"));
                mapData.put("x", map.get("x"));
                mapData.put("y", map.get("y"));
                mapData.put("z", map.get("z"));
                mapData.put("yaw", map.get("yaw"));
                mapData.put("pitch", map.get("pitch"));
                maps.add(mapData);
            }
            plugin.getLogger().info("从配置文件加载了" + maps.size() + "个地图");
        }
    }

    /**
     * Writes the world name and coordinates under lobby.*, the keys loadLobbyFromConfig reads on
     * the next start.
     */
    public void setLobby(Location location) {
        this.lobby = location;
        plugin.getConfig().set("lobby.world", location.getWorld().getName());
        plugin.getConfig().set("lobby.x", location.getX());
        plugin.getConfig().set("lobby.y", location.getY());
        plugin.getConfig().set("lobby.z", location.getZ());
        plugin.getConfig().set("lobby.yaw", location.getYaw());
        plugin.getConfig().set("lobby.pitch", location.getPitch());
        plugin.saveConfig();
        plugin.getLogger().info("设置了大厅位置: " + this.lobby);
    }

    /**
     * Names are not checked for duplicates, so several maps may share a name; removeMap deletes
     * only the first match.
     */
    public void addMap(String name, Location location) {
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("name", name);
        mapData.put("world", location.getWorld().getName());
        mapData.put("x", location.getX());
        mapData.put("y", location.getY());
        mapData.put("z", location.getZ());
        mapData.put("yaw", location.getYaw());
        mapData.put("pitch", location.getPitch());
        maps.add(mapData);
        
        // 更新配置文件
        List<Map<String, Object>> configMaps = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            configMaps.add(map);
        }
        plugin.getConfig().set("maps", configMaps);
        plugin.saveConfig();
        plugin.getLogger().info("添加了新地图: " + name + " 位置: " + location);
    }

    public List<Map<String, Object>> getMaps() {
        return maps;
    }

    /**
     * Returns true after removing the first entry with the given name and saving the config; false
     * leaves both the list and the config unchanged.
     */
    public boolean removeMap(String name) {
        // 从维护的maps列表中删除
        Iterator<Map<String, Object>> iterator = maps.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> mapData = iterator.next();
            if (mapData.get("name").equals(name)) {
                iterator.remove();
                // 更新配置文件
                List<Map<String, Object>> configMaps = new ArrayList<>();
                for (Map<String, Object> map : maps) {
                    configMaps.add(map);
                }
                plugin.getConfig().set("maps", configMaps);
                plugin.saveConfig();
                plugin.getLogger().info("删除了地图: " + name);
                return true;
            }
        }
        return false;
    }

    public Location getRandomMapLocation() {
        if (maps.isEmpty()) {
            plugin.getLogger().warning("没有可用的地图，使用大厅位置");
            return lobby;
        }
        
        // 从地图列表中随机选一个
        Random random = new Random();
        // Picks uniformly among all maps with a fresh Random on each call, so consecutive rounds
        // may land on the same map.
        Map<String, Object> mapData = maps.get(random.nextInt(maps.size()));
        
        // 从地图数据中提取世界和位置信息
        String worldName = (String) mapData.get("world");
        // Values may come back as Integer or Double depending on how they were stored, so they are
        // read through Number.
        double x = ((Number) mapData.get("x")).doubleValue();
        double y = ((Number) mapData.get("y")).doubleValue();
        double z = ((Number) mapData.get("z")).doubleValue();
        float yaw = ((Number) mapData.get("yaw")).floatValue();
        float pitch = ((Number) mapData.get("pitch")).floatValue();
        
        // 获取世界
        World world = plugin.getServer().getWorld(worldName);
        if (world != null) {
            return new Location(world, x, y, z, yaw, pitch);
        } else {
            plugin.getLogger().warning("地图世界不存在: " + worldName + "，使用大厅位置");
            return lobby;
        }
    }

    /**
     * Both endGame and stopGame rely on this also setting adventure mode for each participant.
     */
    public void teleportToLobby() {
        if (lobby != null) {
            for (Player player : players) {
                player.teleport(lobby);
                player.setGameMode(GameMode.ADVENTURE);
            }
            plugin.getLogger().info("将所有玩家传送到大厅");
        } else {
            plugin.getLogger().warning("大厅位置未设置，无法传送玩家");
        }
    }

    /**
     * Covers every online player, not only participants. Slot 0 counts as holding a button
     * whenever it has any named item, and only the green and red wool buttons are swapped to match
     * readyPlayers, so the item follows the set.
     */
    public void distributeReadyButtons() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Checked per player; outside WAITING nothing is handed out or swapped.
            if (gameState == GameState.WAITING) {
                // 检查玩家物品栏第1格是否已经有准备按钮
                ItemStack slot0Item = player.getInventory().getItem(0);
                if (slot0Item == null || !slot0Item.hasItemMeta() || 
                    !slot0Item.getItemMeta().hasDisplayName()) {
                    // 第1格没有准备按钮，发放绿色羊毛
                    ItemStack readyItem = new ItemStack(Material.GREEN_WOOL);
                    ItemMeta meta = readyItem.getItemMeta();
                    meta.setDisplayName("§a未准备");
                    List<String> lore = new ArrayList<>();
                    lore.add("§7点击准备开始游戏");
                    meta.setLore(lore);
                    readyItem.setItemMeta(meta);
                    player.getInventory().setItem(0, readyItem);
                    player.updateInventory();
                } else {
                    // 检查并更新准备按钮状态
                    if (slot0Item.getType() == Material.GREEN_WOOL && 
                        slot0Item.getItemMeta().getDisplayName().equals("§a未准备")) {
                        // 检查玩家是否已经准备
                        if (readyPlayers.contains(player)) {
                            // 玩家已经准备，替换为红色羊毛
                            ItemStack readyItem = new ItemStack(Material.RED_WOOL);
                            ItemMeta meta = readyItem.getItemMeta();
                            meta.setDisplayName("§c已准备");
                            List<String> lore = new ArrayList<>();
                            lore.add("§7点击取消准备");
                            meta.setLore(lore);
                            readyItem.setItemMeta(meta);
                            player.getInventory().setItem(0, readyItem);
                            player.updateInventory();
                        }
                    } else if (slot0Item.getType() == Material.RED_WOOL && 
                               slot0Item.getItemMeta().getDisplayName().equals("§c已准备")) {
                        // 检查玩家是否已经取消准备
                        if (!readyPlayers.contains(player)) {
                            // 玩家已经取消准备，替换为绿色羊毛
                            ItemStack readyItem = new ItemStack(Material.GREEN_WOOL);
                            ItemMeta meta = readyItem.getItemMeta();
                            meta.setDisplayName("§a未准备");
                            List<String> lore = new ArrayList<>();
                            lore.add("§7点击准备开始游戏");
                            meta.setLore(lore);
                            readyItem.setItemMeta(meta);
                            player.getInventory().setItem(0, readyItem);
                            player.updateInventory();
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only in WAITING. It flips membership and refreshes slot 0 at once instead of waiting
     * up to a second for the waiting task, then may start the game.
     */
    public void toggleReadyStatus(Player player) {
        if (gameState != GameState.WAITING) {
            return;
        }

        if (readyPlayers.contains(player)) {
            // 取消准备
            readyPlayers.remove(player);
            player.sendMessage("§c你已取消准备");
        } else {
            // 准备
            readyPlayers.add(player);
            player.sendMessage("§a你已准备就绪");
        }

        // 重新分发准备按钮
        distributeReadyButtons();

        // 检查准备状态
        checkReadyStatus();
    }

    public void checkReadyStatus() {
        if (gameState != GameState.WAITING) {
            return;
        }

        // With fewer than two players online nothing starts, however many are ready.
        int onlineCount = plugin.getServer().getOnlinePlayers().size();
        if (onlineCount < 2) {
            return;
        }

        // 已离线的玩家不再算作准备
        readyPlayers.retainAll(plugin.getServer().getOnlinePlayers());
        int readyCount = readyPlayers.size();

        // Two or three online players all need to be ready; four or more need at least half. With
        // 5 online, 3 ready gives 3 ≥ 2.5 and starts while 2 ready does not; with 4 online, 2
        // ready starts.
        if (onlineCount <= 3) {
            // 玩家数量小于等于3，所有玩家都准备时才启动
            if (readyCount == onlineCount) {
                // startGame then takes every online player into the round, ready or not.
                startGame();
            }
        } else {
            // 玩家数量大于3，一半玩家准备时就启动
            if (readyCount >= onlineCount * 0.5) {
                startGame();
            }
        }
    }
}
