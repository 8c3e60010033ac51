/*
 * Tests the /ahide subcommands through console lines: permissions and usage, the lobby and maps
 * kept in config.yml, the maps inventory, the two time settings and their minimums, reloading
 * language.yml, and enabling and disabling. Tests that stop the server call startServer again on
 * the same temporary folder to see what a restart keeps.
 */
package com.example.amongushideandseek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginOnServer {

    @Test
    void enableWritesTheFilesOnceAndDisableStopsTheRound() throws Exception {
        assertTrue(printed("[INFO] [AmongUsHideAndSeek] Among Us Hide and Seek plugin enabled!"));
        assertTrue(dataFile("config.yml").contains("hide-time: 30"));
        // The edited language.yml still gives the help text after the restart further down, so
        // enabling did not overwrite the existing file.
        writeDataFile("language.yml", "general:\n  command-help: edited help\n");
        startRound("Alice", "Bob");

        // Stopping the server during a round ends the round with the stopped title.
        run("stop");
        assertTrue(printed("[Alice] title: §c游戏被终止 | §e游戏已手动停止"));
        assertTrue(printed("[INFO] [AmongUsHideAndSeek] Among Us Hide and Seek plugin disabled!"));
        startServer();
        run("/ahide", "/ahide stop");
        assertTrue(printed("[console] edited help"));
        assertTrue(printed("[console] §a游戏已停止！"));
    }

    @Test
    void permissionHelpAndUsage() {
        // Alice lacks permission, and between them the bare /ahide and the unknown subcommand fly
        // give the console both usage lines.
        run("join Alice", "Alice /ahide start", "/ahide", "/ahide fly");
        assertTrue(printed("[Alice] §c你没有权限使用此命令！"));
        assertTrue(printed("[console] §e/ahide <start|stop|set lobby|add map <地图名>|del map <地图名>|maps|settime <秒>|setfinaltime <秒>|reload|victory>"));
        assertTrue(printed("[console] §e/ahide <start|stop|set lobby|add map <name>|del map <name>|maps|settime|setfinaltime|reload|victory>"));
    }

    @Test
    void lobbyAndMapsAreSavedAndLoadedOnTheNextStart() throws Exception {
        // Alice sets the lobby at the join spot 0, 64, 0 and the map castle at 10, 70, 20; the
        // console's set lobby and add map are refused as player-only, and add map without a name
        // prints its usage.
        run("join Alice", "op Alice", "Alice /ahide set lobby", "Alice move 10 70 20", "Alice /ahide add map castle",
                "/ahide set lobby", "/ahide add map hall", "Alice /ahide add map");
        assertTrue(printed("[console] §c只有玩家才能使用此命令！"));
        assertTrue(printed("[Alice] §e/ahide add map <地图名>"));
        assertTrue(dataFile("config.yml").contains("lobby:\n  world: world\n  x: 0.0\n  y: 64.0"));
        assertTrue(dataFile("config.yml").contains("name: castle"));

        run("stop");
        startServer();
        startRound("Alice", "Bob");
        // After the restart Bob is sent to castle at z 20, and victory returns him to the lobby at
        // y 64, z 0, so both were read back from the file.
        assertEquals(20.0, player("Bob").getLocation().getZ());
        run("/ahide victory");
        assertEquals(64.0, player("Bob").getLocation().getY());
        assertEquals(0.0, player("Bob").getLocation().getZ());
    }

    @Test
    void delMapRemovesItFromTheListAndTheFile() throws Exception {
        run("join Alice", "op Alice", "Alice /ahide add map castle", "/ahide del map castle", "/ahide del map castle");
        assertTrue(printed("[console] §a地图已删除：castle"));
        assertTrue(printed("[console] §c地图不存在：castle"));
        assertFalse(dataFile("config.yml").contains("castle"));
    }

    @Test
    void mapsOpensAnInventoryOfMaps() {
        // With one map, the 54-slot inventory holds a single MAP in slot 0, and its second lore
        // line gives where Alice stood when she added it.
        run("join Alice", "op Alice", "Alice /ahide maps");
        assertTrue(printed("[Alice] §c没有可用的地图！"));
        run("Alice /ahide add map castle", "Alice /ahide maps");
        Player alice = player("Alice");
        assertEquals("§a可用地图", alice.openInventory.title);
        assertEquals(54, alice.openInventory.getSize());
        assertEquals(Material.MAP, alice.openInventory.getItem(0).getType());
        assertEquals("§acastle", alice.openInventory.getItem(0).getItemMeta().getDisplayName());
        assertEquals("§7位置: 0.0, 64.0, 0.0", alice.openInventory.getItem(0).getItemMeta().lore.get(1));
        assertNull(alice.openInventory.getItem(1));
    }

    @Test
    void setTimeAndSetFinalTimeCheckTheirMinimumsAndAreSaved() throws Exception {
        // 4 and 9 fall below the minimums of 5 and 10, five is no number, and a missing value
        // prints the usage; only 5 and 10 are saved.
        run("/ahide settime 4", "/ahide settime 5", "/ahide setfinaltime 9", "/ahide setfinaltime 10",
                "/ahide settime five", "/ahide setfinaltime");
        assertTrue(printed("[console] §c时间太短，至少需要 5 秒！"));
        assertTrue(printed("[console] §a躲藏时间已设置为 5 秒！"));
        assertTrue(printed("[console] §c时间太短，至少需要 10 秒！"));
        assertTrue(printed("[console] §a终局躲藏时间已设置为 10 秒！"));
        assertTrue(printed("[console] §c请输入有效的数字！"));
        assertTrue(printed("[console] §e/ahide setfinaltime <时间(秒)>"));
        assertTrue(dataFile("config.yml").contains("hide-time: 5\nfinal-hide-time: 10\n"));
    }

    @Test
    void reloadReadsTheEditedLanguageFile() throws Exception {
        writeDataFile("language.yml", dataFile("language.yml").replace("§a配置已重新加载！", "§a已重载"));
        run("/ahide reload");
        assertTrue(printed("[console] §a已重载"));
    }
}
