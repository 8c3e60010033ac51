// Stand-in for org.bukkit.entity.Player: keeps what the plugin sets and prints what the player would see.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends Entity implements CommandSender {
    public boolean op;
    public GameMode gameMode = GameMode.SURVIVAL;
    public String displayName;
    public String playerListName;
    public boolean customNameVisible;
    public Entity spectatorTarget;
    public Scoreboard scoreboard;
    public Inventory openInventory;
    public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, Location location) {
        super(name, location);
        displayName = name;
        playerListName = name;
    }

    private void show(String text) {
        Bukkit.getServer().print("[" + getName() + "] " + text);
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only op decides here, whatever permission is asked; in Bukkit a permission can be
        // granted apart from op status or default to everyone.
        return op;
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + title + " | " + subtitle);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        show("sound: " + sound);
    }

    /**
     * This stub always moves the player and returns true, firing no PlayerTeleportEvent; Bukkit
     * fires that event and returns false if it is cancelled.
     */
    public boolean teleport(Location to) {
        location = to;
        show("teleported to " + to);
        return true;
    }

    public boolean teleport(Entity target) {
        return teleport(target.getLocation());
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        show("game mode " + mode);
    }

    /**
     * This stub sets the target in any game mode; Bukkit throws IllegalArgumentException unless
     * the player is in spectator mode.
     */
    public void setSpectatorTarget(Entity target) {
        spectatorTarget = target;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setPlayerListName(String name) {
        playerListName = name;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void updateInventory() {
    }

    public void openInventory(Inventory opened) {
        openInventory = opened;
        show("opened inventory " + opened.title);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** As in the game, a weaker effect does not replace a stronger one, nor a shorter one a longer one. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.type);
        if (old != null && (old.amplifier > effect.amplifier || old.amplifier == effect.amplifier && old.duration >= effect.duration)) {
            return false;
        }
        effects.put(effect.type, effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    /** Sends the player to another server, so it leaves this one. */
    public void transfer(String host, int port) {
        show("transferred to " + host + ":" + port);
        Bukkit.getServer().quit(this);
    }
}
