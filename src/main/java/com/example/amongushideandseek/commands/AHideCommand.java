/*
 * Handles the /ahide command. After a permission check it picks a handler by the lowercased first
 * argument, and each handler checks its own argument count before calling GameManager. The
 * handlers that record a location (set lobby, add map) or open an inventory (maps) need a Player
 * sender, and the rest also work from the console. Replies come either from the language file
 * through the plugin's getMessage or from fixed strings in the code.
 */
package com.example.amongushideandseek.commands;

import com.example.amongushideandseek.AmongUsHideAndSeek;
import com.example.amongushideandseek.game.GameManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AHideCommand implements CommandExecutor {

    private AmongUsHideAndSeek plugin;
    private GameManager gameManager;

    public AHideCommand(AmongUsHideAndSeek plugin, GameManager gameManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
    }

    /**
     * Always returns true, so Bukkit never prints the plugin.yml usage text and every bad input is
     * answered here instead. Only args[0] and the nested keywords are lowercased, so "/ahide
     * START" works while map names keep their case.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This check runs before anything else, so a sender without ahide.use does not get the
        // help text either.
        if (!sender.hasPermission("ahide.use")) {
            sender.sendMessage(plugin.getMessage("general.no-permission"));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(plugin.getMessage("general.command-help"));
            return true;
        }

        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "start":
                handleStartCommand(sender);
                break;
            case "stop":
                handleStopCommand(sender);
                break;
            case "set":
                handleSetCommand(sender, args);
                break;
            case "add":
                handleAddCommand(sender, args);
                break;
            case "maps":
                handleMapsCommand(sender);
                break;
            case "settime":
                handleSetTimeCommand(sender, args);
                break;
            case "setfinaltime":
                handleSetFinalTimeCommand(sender, args);
                break;
            case "reload":
                handleReloadCommand(sender);
                break;
            case "victory":
                handleVictoryCommand(sender);
                break;
            case "del":
                handleDelCommand(sender, args);
                break;
            default:
                sender.sendMessage("§e/ahide <start|stop|set lobby|add map <name>|del map <name>|maps|settime|setfinaltime|reload|victory>");
                break;
        }

        return true;
    }

    /**
     * Sends no reply of its own; any feedback on starting comes from GameManager.
     */
    private void handleStartCommand(CommandSender sender) {
        gameManager.startGame();
    }

    private void handleStopCommand(CommandSender sender) {
        gameManager.stopGame();
        sender.sendMessage(plugin.getMessage("general.game-stopped"));
    }

    private void handleSetCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§e/ahide set <lobby>");
            return;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "lobby":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.getMessage("general.not-player"));
                    return;
                }
                // The lobby takes the sender's full current location, including world and facing.
                Player player = (Player) sender;
                gameManager.setLobby(player.getLocation());
                sender.sendMessage("§a大厅位置已设置！");
                break;
            default:
                sender.sendMessage("§e/ahide set <lobby>");
                break;
        }
    }

    private void handleAddCommand(CommandSender sender, String[] args) {
        // Three arguments are required even to reach the usage branch. Only args[2] is used, so
        // "/ahide add map Ship Deck" adds a map named "Ship".
        if (args.length < 3) {
            sender.sendMessage("§e/ahide add map <地图名>");
            return;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "map":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.getMessage("general.not-player"));
                    return;
                }
                Player player = (Player) sender;
                String mapName = args[2];
                gameManager.addMap(mapName, player.getLocation());
                sender.sendMessage("§a地图已添加：" + mapName);
                break;
            default:
                sender.sendMessage("§e/ahide add map <地图名>");
                break;
        }
    }

    private void handleMapsCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("general.not-player"));
            return;
        }

        Player player = (Player) sender;
        List<Map<String, Object>> maps = gameManager.getMaps();

        if (maps.isEmpty()) {
            player.sendMessage("§c没有可用的地图！");
            return;
        }

        // A 54-slot inventory has six rows. The loop stops filling at slot 54, so maps after the
        // 54th are not listed.
        Inventory inventory = Bukkit.createInventory(null, 54, "§a可用地图");

        int slot = 0;
        for (Map<String, Object> map : maps) {
            if (slot >= 54) break;

            // Each map entry is read by its name, world, x, y and z keys; the name becomes the
            // item title and the rest go into the lore.
            String mapName = (String) map.get("name");
            ItemStack item = new ItemStack(Material.MAP);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("§a" + mapName);

            List<String> lore = new ArrayList<>();
            lore.add("§7世界: " + map.get("world"));
            lore.add("§7位置: " + map.get("x") + ", " + map.get("y") + ", " + map.get("z"));
            meta.setLore(lore);

            item.setItemMeta(meta);
            inventory.setItem(slot++, item);
        }

        player.openInventory(inventory);
    }

    private void handleSetTimeCommand(CommandSender sender, String[] args) {
        // Needs exactly one value after settime, so extra words are refused rather than ignored.
        if (args.length != 2) {
            sender.sendMessage("§e/ahide settime <时间(秒)>");
            return;
        }

        try {
            // A non-number or a value beyond int range throws NumberFormatException and gets the
            // invalid-number reply. Example: "/ahide settime 3" is below the 5-second floor, and
            // the reply has {min} replaced by 5.
            int time = Integer.parseInt(args[1]);
            if (time < 5) {
                sender.sendMessage(plugin.getMessage("general.time-too-short", "min", 5));
                return;
            }
            gameManager.setHideTime(time);
            sender.sendMessage(plugin.getMessage("time.hide-time-set", "time", time));
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getMessage("general.invalid-number"));
        }
    }

    private void handleSetFinalTimeCommand(CommandSender sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage("§e/ahide setfinaltime <时间(秒)>");
            return;
        }

        try {
            int time = Integer.parseInt(args[1]);
            // The final phase has a higher floor of 10 seconds, so "/ahide setfinaltime 8" is
            // refused with {min} filled as 10.
            if (time < 10) {
                sender.sendMessage(plugin.getMessage("general.time-too-short", "min", 10));
                return;
            }
            gameManager.setFinalHideTime(time);
            sender.sendMessage(plugin.getMessage("time.final-hide-time-set", "time", time));
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getMessage("general.invalid-number"));
        }
    }

    private void handleReloadCommand(CommandSender sender) {
        // config.yml is re-read first and the language file second, so the confirmation below is
        // taken from the freshly loaded text.
        plugin.reloadConfig();
        plugin.loadLanguageConfig();
        sender.sendMessage(plugin.getMessage("general.config-reloaded"));
    }

    private void handleVictoryCommand(CommandSender sender) {
        // 直接执行Crewmate胜利场景
        gameManager.endGame(true);
        // Sent without checking whether a game was running.
        sender.sendMessage("§a已执行Crewmate胜利场景");
    }

    private void handleDelCommand(CommandSender sender, String[] args) {
        // Unlike add, deleting needs no location, so the console can also use it. The boolean from
        // removeMap chooses between the removed and not-found replies.
        if (args.length < 3) {
            sender.sendMessage("§e/ahide del map <地图名>");
            return;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "map":
                String mapName = args[2];
                boolean removed = gameManager.removeMap(mapName);
                if (removed) {
                    sender.sendMessage("§a地图已删除：" + mapName);
                } else {
                    sender.sendMessage("§c地图不存在：" + mapName);
                }
                break;
            default:
                sender.sendMessage("§e/ahide del map <地图名>");
                break;
        }
    }
}
