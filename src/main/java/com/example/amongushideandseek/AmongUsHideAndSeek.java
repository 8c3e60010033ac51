/*
 * Starts the hide-and-seek plugin. It copies and loads config.yml and language.yml, builds the
 * single GameManager, and passes that manager to the /ahide command and the event listener.
 * Player-facing text comes through getMessage, which reads the language file with the bundled copy
 * as fallback and fills {key} placeholders. A repeating task strips glass bottles from crewmates'
 * inventories while the game state is ACTIVE, and onDisable stops any running game.
 */
package com.example.amongushideandseek;

import com.example.amongushideandseek.commands.AHideCommand;
import com.example.amongushideandseek.game.GameManager;
import com.example.amongushideandseek.game.GameState;
import com.example.amongushideandseek.listeners.GameListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class AmongUsHideAndSeek extends JavaPlugin {

    /**
     * Set in onEnable and read through getInstance, so it stays null until the plugin has been
     * enabled.
     */
    private static AmongUsHideAndSeek instance;
    private GameManager gameManager;
    private FileConfiguration languageConfig;

    @Override
    public void onEnable() {
        // 插件启动时执行
        instance = this;
        // The config files are put in place and the language file is loaded before GameManager,
        // the command and the listener exist, so getMessage already has text when any of them
        // first runs.
        saveDefaultConfig();
        saveDefaultLanguageConfig();
        loadLanguageConfig();
        
        // 初始化游戏管理器
        gameManager = new GameManager(this);
        
        // 注册命令
        registerCommands();
        
        // 注册事件监听器
        registerListeners();
        
        getLogger().info("Among Us Hide and Seek plugin enabled!");
    }

    /**
     * Copies the bundled language.yml into the data folder only when no copy is there. The false
     * flag keeps an existing file from being overwritten, so server edits survive restarts.
     */
    private void saveDefaultLanguageConfig() {
        File languageFile = new File(getDataFolder(), "language.yml");
        if (!languageFile.exists()) {
            saveResource("language.yml", false);
        }
    }

    /**
     * The reload command also calls this. Each call replaces languageConfig with a fresh object,
     * so lookups made after it see the file's current contents.
     */
    public void loadLanguageConfig() {
        File languageFile = new File(getDataFolder(), "language.yml");
        languageConfig = YamlConfiguration.loadConfiguration(languageFile);
        
        // 加载默认值
        InputStream defConfigStream = getResource("language.yml");
        if (defConfigStream != null) {
            // The only IOException here comes from closing the reader, which happens after
            // setDefaults, so the bundled defaults still apply when the warning is logged.
            try (InputStreamReader reader = new InputStreamReader(defConfigStream)) {
                YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(reader);
                languageConfig.setDefaults(defConfig);
            } catch (IOException e) {
                getLogger().warning("Failed to close the bundled language.yml: " + e.getMessage());
            }
        }
    }

    public FileConfiguration getLanguageConfig() {
        return languageConfig;
    }

    /**
     * Replacements come in key/value pairs: getMessage("general.time-too-short", "min", 5) turns
     * every "{min}" into "5". The i + 1 check skips a trailing key that has no value, and values
     * pass through String.valueOf, so null prints as "null".
     */
    public String getMessage(String path, Object... replacements) {
        // A default given to getString would hide the bundled copy's text, so the check goes first.
        String message = languageConfig.contains(path) ? languageConfig.getString(path) : "§c消息未找到: " + path;
        
        // 解析占位符
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                String key = "{" + replacements[i] + "}";
                String value = String.valueOf(replacements[i + 1]);
                message = message.replace(key, value);
            }
        }
        
        return message;
    }

    @Override
    public void onDisable() {
        // 插件关闭时执行
        if (gameManager != null) {
            // gameManager stays null if enabling failed before it was built, which is why the call
            // is guarded.
            gameManager.stopGame();
        }
        getLogger().info("Among Us Hide and Seek plugin disabled!");
    }

    private void registerCommands() {
        getCommand("ahide").setExecutor(new AHideCommand(this, gameManager));
    }

    private void registerListeners() {
        GameListener gameListener = new GameListener(this, gameManager);
        getServer().getPluginManager().registerEvents(gameListener, this);
        
        // 启动清除伪人口袋中玻璃瓶的定时任务
        startGlassBottleCleanupTask();
    }

    public void startGlassBottleCleanupTask() {
        // Starts at once and repeats every 20 ticks. It acts only while the state is ACTIVE and
        // only on crewmates. GameManager starts it again after cancelling the plugin's tasks.
        getServer().getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                if (gameManager.getGameState() == GameState.ACTIVE) {
                    // 遍历所有伪人
                    for (Player crewmate : gameManager.getCrewmates()) {
                        // 清除玻璃瓶
                        clearGlassBottlesFromInventory(crewmate);
                    }
                }
            }
        }, 0L, 20L); // 每20 ticks（1秒）执行一次
    }

    /**
     * Visits every slot index the inventory reports and empties each glass-bottle stack whole,
     * whatever its amount.
     */
    private void clearGlassBottlesFromInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        // 遍历背包中的所有物品
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() == Material.GLASS_BOTTLE) {
                // 删除玻璃瓶
                inventory.setItem(i, null);
            }
        }
    }

    public static AmongUsHideAndSeek getInstance() {
        return instance;
    }

    public GameManager getGameManager() {
        return gameManager;
    }
}
