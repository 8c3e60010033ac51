package com.example.amongushideandseek;

import com.example.amongushideandseek.game.GameManager;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plugin from the class path into the stand-in server, as the server loads it from its
 * jar, and drives it with console lines.
 */
abstract class PluginOnServer {

    @TempDir
    File folder;
    Server server;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder, new PrintStream(OutputStream.nullOutputStream()));
        server.load(getClass().getClassLoader());
    }

    void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    boolean printed(String line) {
        return server.output.contains(line);
    }

    Player player(String name) {
        return server.getPlayer(name);
    }

    GameManager game() {
        return AmongUsHideAndSeek.getInstance().getGameManager();
    }

    String dataFile(String name) throws Exception {
        return Files.readString(new File(folder, "plugins/AmongUsHideAndSeek/" + name).toPath());
    }

    void writeDataFile(String name, String text) throws Exception {
        Files.writeString(new File(folder, "plugins/AmongUsHideAndSeek/" + name).toPath(), text);
    }

    Material slot(String name, int slot) {
        ItemStack item = player(name).getInventory().getItem(slot);
        return item == null ? null : item.getType();
    }

    /** Joins the players, starts a round and passes the five-second countdown. */
    void startRound(String... names) {
        for (String name : names) {
            run("join " + name);
        }
        run("/ahide start", "tick 101");
    }
}
