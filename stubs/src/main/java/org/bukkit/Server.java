// Stand-in for org.bukkit.Server, and the stand-in server itself: it loads one plugin, takes console lines for
// players joining and acting, passes time only when told to, and prints what the players would see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final File folder;
    /** Every line printed so far, for tests to read. */
    public final List<String> output = new ArrayList<>();
    public final List<BossBar> bossBars = new ArrayList<>();
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        // Each new server takes over Bukkit's static calls, unlike Bukkit, whose setServer refuses
        // a second server.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar bukkit-stand-in-1.0.jar PLUGIN.jar");
            return;
        }
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.print("cannot run \"" + line + "\": " + e);
            }
            if (line.trim().equals("stop")) {
                return;
            }
        }
        server.stop();
    }

    /** Loads the plugin that plugin.yml names in this class loader, registers its commands and enables it. */
    public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object name : declared.keySet()) {
                commands.put((String) name, new Command((String) name));
            }
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"), commands);
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /**
     * Only the single world named world exists here, and any other name gives null, while Bukkit
     * knows every loaded world.
     */
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /**
     * A fixed version unless the bukkit.version system property is set, unlike Bukkit, which
     * reports the running server's version.
     */
    public String getBukkitVersion() {
        return System.getProperty("bukkit.version", "1.21.4-R0.1-SNAPSHOT");
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * An unknown name throws here, unlike Bukkit, whose getPlayer returns null.
     */
    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("unknown player: " + name);
        }
        return player;
    }

    /** As in Bukkit, the player is still online while the plugin hears that it quits. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        print(player.getName() + " left");
    }

    public void stop() {
        plugin.setEnabled(false);
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        print("server stopped");
    }

    /** Runs one console line, as stand-in.md's table lists them. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "" -> { }
            case "stop" -> stop();
            case "join" -> {
                Player player = new Player(argument, new Location(world, 0, 64, 0, 0, 0));
                players.put(argument, player);
                print(argument + " joined");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> quit(getPlayer(argument));
            case "op" -> getPlayer(argument).op = true;
            case "tick" -> {
                for (int i = Integer.parseInt(argument); i > 0; i--) {
                    tick();
                }
            }
            default -> {
                if (words[0].startsWith("/")) {
                    dispatch(console, words);
                } else {
                    act(getPlayer(words[0]), Arrays.copyOfRange(words, 1, words.length));
                }
            }
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        Command command = commands.get(label);
        if (command == null || command.executor == null) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        command.executor.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
    }

    private void act(Player player, String[] words) {
        String name = "[" + player.getName() + "] ";
        PlayerInventory inventory = player.getInventory();
        ItemStack hand = inventory.getItem(inventory.heldSlot);
        switch (words.length == 0 ? "" : words[0]) {
            case "slot" -> inventory.heldSlot = Integer.parseInt(words[1]);
            case "use" -> pluginManager.callEvent(new PlayerInteractEvent(player, hand));
            case "drink" -> {
                if (hand == null || hand.getType() != Material.POTION) {
                    throw new IllegalArgumentException(player.getName() + " holds no potion");
                }
                for (PotionEffect effect : ((PotionMeta) hand.getItemMeta()).customEffects) {
                    player.addPotionEffect(effect);
                }
                inventory.setItem(inventory.heldSlot, new ItemStack(Material.GLASS_BOTTLE));
                print(name + "drank " + hand);
            }
            case "move" -> {
                Location from = player.getLocation();
                Location to = new Location(from.getWorld(), Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), from.getYaw(), from.getPitch());
                if (pluginManager.callEvent(new PlayerMoveEvent(player))) {
                    player.location = to;
                    print(name + "moved to " + to);
                } else {
                    print(name + "could not move");
                }
            }
            case "hit" -> {
                Player other = getPlayer(words[1]);
                // A hit only fires the event and prints; no damage is dealt, unlike Bukkit, where
                // an uncancelled hit hurts the victim.
                boolean allowed = pluginManager.callEvent(new EntityDamageByEntityEvent(player, other));
                print(name + (allowed ? "hit " : "could not hit ") + other.getName());
            }
            case "look" -> look(player, name);
            default -> {
                if (words.length == 0 || !words[0].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line for " + player.getName() + ": " + String.join(" ", words));
                }
                dispatch(player, words);
            }
        }
    }

    private void look(Player player, String name) {
        Team team = null;
        for (Team candidate : scoreboardManager.getMainScoreboard().teams.values()) {
            team = candidate.entries.contains(player.getName()) ? candidate : team;
        }
        print(name + "at " + player.getLocation() + ", " + player.gameMode + ", display name \"" + player.displayName
                + "\", list name \"" + player.playerListName + "\", spectating "
                + (player.spectatorTarget == null ? "nobody" : player.spectatorTarget.getName()) + ", team " + team);
        print(name + "effects " + player.effects.values());
        for (BossBar bar : bossBars) {
            if (bar.players.contains(player)) {
                print(name + "boss bar " + bar);
            }
        }
        Objective sidebar = player.scoreboard == null ? null : player.scoreboard.sidebar;
        if (sidebar != null) {
            print(name + "sidebar " + sidebar.displayName);
            sidebar.scores.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                    .forEach(score -> print(name + "  " + score.getValue() + " " + score.getKey()));
        }
        printSlots(name + "slot ", player.getInventory());
        if (player.getInventory().offHand != null) {
            print(name + "off hand " + player.getInventory().offHand);
        }
        if (player.openInventory != null) {
            print(name + "open inventory " + player.openInventory.title);
            printSlots(name + "  slot ", player.openInventory);
        }
    }

    private void printSlots(String prefix, Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                print(prefix + slot + " " + inventory.getItem(slot));
            }
        }
    }

    /** One tick: the due tasks run, then the players' effects wear off by a tick. */
    public void tick() {
        scheduler.tick();
        for (Player player : players.values()) {
            player.effects.replaceAll((type, effect) -> new PotionEffect(type, effect.duration - 1, effect.amplifier));
            player.effects.values().removeIf(effect -> effect.duration <= 0);
        }
    }
}
