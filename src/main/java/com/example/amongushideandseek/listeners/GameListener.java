/*
 * Routes player events to the shared GameManager: join and quit add or drop the sidebar, item use
 * recognises the ready toggle and the back button by item type plus display name, and during an
 * ACTIVE round an imposter's hit on a crewmate eliminates that crewmate while a locked imposter's
 * moves are cancelled. The listener keeps no state of its own; the game rules come from the
 * manager's queries.
 */
package com.example.amongushideandseek.listeners;

import com.example.amongushideandseek.AmongUsHideAndSeek;
import com.example.amongushideandseek.game.GameManager;
import com.example.amongushideandseek.game.GameState;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Joins the players' actions to the game manager: the sidebar, the ready and back buttons, the
 * imposters' hits and their movement lock.
 */
public class GameListener implements Listener {

    private AmongUsHideAndSeek plugin;
    private GameManager gameManager;

    public GameListener(AmongUsHideAndSeek plugin, GameManager gameManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // 新玩家显示计分板
        gameManager.addPlayerToScoreboard(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        gameManager.removePlayerFromScoreboard(event.getPlayer());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        // The buttons are known by type and display name, as distributeReadyButtons and the back
        // button code make them.
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return;
        }
        String name = item.getItemMeta().getDisplayName();

        // Both faces of the ready button, green wool before readying and red wool after, toggle
        // the same status; cancelling keeps the wool from being used any further.
        if ((item.getType() == Material.GREEN_WOOL && name.equals("§a未准备"))
                || (item.getType() == Material.RED_WOOL && name.equals("§c已准备"))) {
            // 准备按钮
            event.setCancelled(true);
            gameManager.toggleReadyStatus(event.getPlayer());
        } else if (item.getType() == Material.RED_BED && name.equals("§c返回服务器")) {
            // 返回按钮：Player.transfer 需要 1.20.5 或更高版本
            event.setCancelled(true);
            // The target is read from the config at each press.
            event.getPlayer().transfer(plugin.getConfig().getString("back-server.host"),
                    plugin.getConfig().getInt("back-server.port"));
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only player-on-player hits during an ACTIVE round are judged; any other hit passes
        // through untouched.
        if (gameManager.getGameState() != GameState.ACTIVE
                || !(event.getDamager() instanceof Player) || !(event.getEntity() instanceof Player)) {
            return;
        }
        Player damager = (Player) event.getDamager();
        Player victim = (Player) event.getEntity();

        // 冒充者击中幸存者即淘汰
        if (gameManager.isImposter(damager) && gameManager.isCrewmate(victim)) {
            // Cancelling stops the hit's damage while the manager does the elimination; other
            // pairings, such as a crewmate hitting an imposter, are left uncancelled.
            event.setCancelled(true);
            gameManager.eliminateCrewmate(victim);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // 冒充者在本局解除限制前不能移动；局外不受限制，因为提前结束的一局不会再解除限制
        if (gameManager.getGameState() == GameState.ACTIVE && gameManager.isImposter(event.getPlayer())
                && !gameManager.canImposterMove()) {
            event.setCancelled(true);
        }
    }
}
