/*
 * Plays whole rounds on the test server and checks what players see and hold: the ready quorum,
 * role and item handout, the imposter's movement lock, eliminations and both endings, the final
 * phase, the compass, potions, stop, victory, the sidebar count and the back button. Time passes
 * only through tick lines at 20 to a second, and startRound's tick 101 passes the countdown, so
 * the round is ACTIVE when a test body starts.
 */
package com.example.amongushideandseek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.amongushideandseek.game.GameState;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

class RoundTest extends PluginOnServer {

    Player imposter() {
        return game().getImposters().get(0);
    }

    Player crewmate(int index) {
        return game().getCrewmates().get(index);
    }

    Team hiddenTeam() {
        return Bukkit.getScoreboardManager().getMainScoreboard().getTeam("hidden");
    }

    /**
     * The first boss bar created on this server, which the tests read as the round's time bar.
     */
    BossBar timeBar() {
        return server.bossBars.get(0);
    }

    @Test
    void readyButtonTogglesAndAllReadyStartsTheRound() {
        // tick 20 gives out the ready buttons, green wool in slot 0; each use swaps red and green,
        // and both players being ready moves the state to COUNTDOWN.
        run("join Alice", "join Bob", "tick 20");
        assertEquals(Material.GREEN_WOOL, slot("Alice", 0));
        run("Alice use");
        assertEquals(Material.RED_WOOL, slot("Alice", 0));
        run("Alice use");
        assertEquals(Material.GREEN_WOOL, slot("Alice", 0));
        run("Alice use", "Bob use");
        assertEquals(GameState.COUNTDOWN, game().getGameState());
    }

    @Test
    void withThreeAllMustBeReadyAndWithFourHalf() {
        // With three players, two ready are too few; a fourth, unready joiner makes two of four,
        // which is half, and the next check within 20 ticks starts the countdown.
        run("join A", "join B", "join C", "tick 20", "A use", "B use", "tick 20");
        assertEquals(GameState.WAITING, game().getGameState());
        run("join D", "tick 20");
        assertEquals(GameState.COUNTDOWN, game().getGameState());
    }

    @Test
    void aReadyPlayerWhoLeavesNoLongerCounts() {
        // After A quits, only B of the remaining two is ready, so A's mark no longer counts.
        run("join A", "join B", "join C", "tick 20", "A use", "B use", "quit A", "tick 20");
        assertEquals(GameState.WAITING, game().getGameState());
    }

    @Test
    void startWithOnePlayerHandsOutTheReadyButton() {
        // One player is below the minimum of two; slot 8 stays empty because back-button is false
        // in the default config.
        run("join Alice", "/ahide start");
        assertTrue(printed("[broadcast] §c玩家不足，至少需要 2 名玩家才能开始游戏！"));
        assertEquals(Material.GREEN_WOOL, slot("Alice", 0));
        assertNull(slot("Alice", 8));
        assertEquals(GameState.WAITING, game().getGameState());
    }

    @Test
    void startGivesRolesItemsAndEffectsThenUnlocksTheImposter() {
        // Four players give one imposter; crewmates hide behind an empty display name and a team
        // that never shows name tags.
        startRound("A", "B", "C", "D");
        Player imposter = imposter();
        Player crewmate = crewmate(0);
        assertEquals(1, game().getImposters().size());
        assertTrue(printed("[" + imposter.getName() + "] §c你是冒充者！找到并淘汰所有幸存者！"));
        assertTrue(printed("[" + crewmate.getName() + "] §a你是幸存者！躲起来，坚持到时间结束！"));
        assertTrue(printed("[A] title: §e1 | §6游戏即将开始"));
        assertEquals(GameMode.ADVENTURE, crewmate.gameMode);
        assertEquals("", crewmate.displayName);
        assertTrue(hiddenTeam().entries.contains(crewmate.getName()));
        assertEquals(Team.OptionStatus.NEVER, hiddenTeam().options.get(Team.Option.NAME_TAG_VISIBILITY));

        ItemMeta sword = imposter.getInventory().getItem(0).getItemMeta();
        assertEquals("§c击杀", sword.getDisplayName());
        assertEquals(255, sword.enchants.get(Enchantment.SHARPNESS));
        assertEquals(3, sword.enchants.get(Enchantment.UNBREAKING));
        assertEquals("§e幸存者追踪器", imposter.getInventory().getItem(1).getItemMeta().getDisplayName());
        assertEquals(Material.POTION, slot(crewmate.getName(), 2));
        assertEquals(Material.TORCH, crewmate.getInventory().offHand.getType());
        assertTrue(crewmate.effects.containsKey(PotionEffectType.BLINDNESS));
        assertEquals(0, imposter.effects.get(PotionEffectType.SPEED).amplifier);

        // Within 200 ticks the imposter's lock titles count down from 10 seconds to 1, and then
        // the crewmates hear the growl and get the release message.
        run("tick 200");
        assertTrue(printed("[" + imposter.getName() + "] title: §c你暂时无法移动 | §e10 秒后解除"));
        assertTrue(printed("[" + imposter.getName() + "] title: §c你暂时无法移动 | §e1 秒后解除"));
        assertTrue(printed("[" + crewmate.getName() + "] sound: entity.ender_dragon.growl"));
        assertTrue(printed("[" + crewmate.getName() + "] §c冒充者已经出动！"));
    }

    @Test
    void oneImposterForEachFourPlayers() {
        startRound("A", "B", "C", "D", "E", "F", "G", "H");
        assertEquals(2, game().getImposters().size());
        assertEquals(6, game().getCrewmates().size());
    }

    @Test
    void imposterCannotMoveUntilTheUnlock() {
        startRound("Alice", "Bob");
        String name = imposter().getName();
        // Before the release the move is cancelled and x stays 0; after 200 ticks the same move
        // reaches x 5.
        run(name + " move 5 64 5");
        assertEquals(0.0, imposter().getLocation().getX());
        run("tick 200", name + " move 5 64 5");
        assertEquals(5.0, imposter().getLocation().getX());
    }

    @Test
    void hittingTheLastCrewmateIsAnImposterVictory() {
        startRound("A", "B", "C");
        Player imposter = imposter();
        Player first = crewmate(0);
        Player last = crewmate(1);
        // Three players leave two crewmates. The first one hit becomes a spectator watching the
        // imposter, a crewmate hitting the imposter changes nothing, and hitting the last crewmate
        // ends the round at once.
        run(imposter.getName() + " hit " + first.getName());
        assertTrue(printed("[" + first.getName() + "] §c你被淘汰了！"));
        assertEquals(GameMode.SPECTATOR, first.gameMode);
        assertEquals(imposter, first.spectatorTarget);

        run(last.getName() + " hit " + imposter.getName());
        assertEquals(GameState.ACTIVE, game().getGameState());
        run(imposter.getName() + " hit " + last.getName());
        assertEquals(GameState.ENDED, game().getGameState());
        assertTrue(printed("[" + imposter.getName() + "] title: §c冒充者胜利！ | §e所有幸存者都被淘汰了"));
        assertTrue(printed("[" + last.getName() + "] title: §c幸存者失败！ | §e所有幸存者都被淘汰了"));
    }

    @Test
    void finalPhaseAndTimeOutAsCrewmateVictory() {
        run("/ahide settime 5", "/ahide setfinaltime 10");
        startRound("Alice", "Bob");
        Player crewmate = crewmate(0);
        // 80 ticks in, the bar reads 11 seconds in green and no bell has rung; one tick later the
        // final phase begins with the bell, a red bar and the imposter's speed amplifier raised
        // from 0 to 1.
        run("tick 80");
        assertEquals("游戏时间: 11秒", timeBar().title);
        assertEquals(BarColor.GREEN, timeBar().color);
        assertFalse(printed("[Bob] sound: block.bell.use"));
        run("tick 1");
        assertTrue(printed("[Bob] sound: block.bell.use"));
        assertEquals(BarColor.RED, timeBar().color);
        assertEquals(1, imposter().effects.get(PotionEffectType.SPEED).amplifier);
        // After 40 more ticks a pling sounds and crewmates glow, the glow ends within another 60
        // ticks, and 100 more bring the time-out crewmate victory.
        run("tick 40");
        assertTrue(printed("[Bob] sound: block.note_block.pling"));
        assertTrue(crewmate.effects.containsKey(PotionEffectType.GLOWING));
        run("tick 60");
        assertFalse(crewmate.effects.containsKey(PotionEffectType.GLOWING));
        run("tick 100");
        assertTrue(printed("[" + crewmate.getName() + "] title: §a幸存者胜利！ | §e你们坚持到了最后"));
        assertTrue(printed("[" + imposter().getName() + "] title: §c冒充者失败！ | §e幸存者坚持到了最后"));
    }

    @Test
    void endOfRoundReturnsToTheLobbyAndTheNextRoundPlays() {
        // Alice is already online, so startRound with Bob makes two players and one crewmate, who
        // is moved to 9, 64, 9 and hit after the release.
        run("join Alice", "op Alice", "Alice move 3 64 3", "Alice /ahide set lobby");
        startRound("Bob");
        Player crewmate = crewmate(0);
        run(crewmate.getName() + " move 9 64 9", "tick 200", imposter().getName() + " hit " + crewmate.getName());
        // The ending puts the crewmate at the lobby's x 3 in adventure mode, with its name back
        // and its team, items and effects cleared.
        assertEquals(3.0, crewmate.getLocation().getX());
        assertEquals(GameMode.ADVENTURE, crewmate.gameMode);
        assertEquals(crewmate.getName(), crewmate.displayName);
        assertTrue(hiddenTeam().entries.isEmpty());
        assertNull(crewmate.getInventory().getItem(0));
        assertTrue(crewmate.effects.isEmpty());

        // The ended state lasts 200 ticks before WAITING; a new joiner then gets the ready button
        // and the sidebar, and three ready players start a second round.
        run("tick 200", "join Carol", "tick 20");
        assertEquals(GameState.WAITING, game().getGameState());
        assertEquals(Material.GREEN_WOOL, slot("Carol", 0));
        assertEquals("§aHide n Seek", player("Carol").scoreboard.sidebar.displayName);
        run("Alice use", "Bob use", "Carol use", "tick 101");
        assertEquals(GameState.ACTIVE, game().getGameState());
        String name = crewmate(0).getName();
        run(name + " drink", "tick 20");
        assertNull(slot(name, 0));
    }

    @Test
    void compassPointsAtTheNearestCrewmate() {
        startRound("A", "B", "C");
        // The imposter is at 0, 64, 0, crewmate 0 is 100 away and crewmate 1 is 30 away, so the
        // compass, refreshed within 20 ticks, points at crewmate 1; moving crewmate 0 to 10 away
        // makes it the target.
        run(crewmate(0).getName() + " move 100 64 0", crewmate(1).getName() + " move 0 64 30", "tick 20");
        CompassMeta compass = (CompassMeta) imposter().getInventory().getItem(1).getItemMeta();
        assertEquals(crewmate(1).getLocation(), compass.lodestone);
        run(crewmate(0).getName() + " move 10 64 0", "tick 20");
        assertEquals(crewmate(0).getLocation(), compass.lodestone);
    }

    @Test
    void drunkPotionLeavesNoBottle() {
        // The drink gives speed at amplifier 1 and leaves a glass bottle in the hand, which the
        // plugin removes within 20 ticks.
        startRound("Alice", "Bob");
        String name = crewmate(0).getName();
        run(name + " drink");
        assertEquals(Material.GLASS_BOTTLE, slot(name, 0));
        assertEquals(1, crewmate(0).effects.get(PotionEffectType.SPEED).amplifier);
        run("tick 20");
        assertNull(slot(name, 0));
    }

    @Test
    void stopEndsTheRoundAtOnce() {
        startRound("Alice", "Bob", "Carol");
        Player imposter = imposter();
        Player eliminated = crewmate(0);
        // Stopping right after an elimination returns the spectator to adventure mode, clears
        // items, effects, list names and the hidden team, hides the bar and sets WAITING at once.
        run(imposter.getName() + " hit " + eliminated.getName(), "/ahide stop");
        assertEquals(GameMode.ADVENTURE, eliminated.gameMode);
        assertNull(slot(imposter.getName(), 0));
        assertTrue(printed("[console] §a游戏已停止！"));
        assertTrue(printed("[Bob] title: §c游戏被终止 | §e游戏已手动停止"));
        assertTrue(player("Bob").effects.isEmpty());
        assertEquals("Bob", player("Bob").playerListName);
        assertTrue(hiddenTeam().entries.isEmpty());
        assertFalse(timeBar().visible);
        assertEquals(GameState.WAITING, game().getGameState());
    }

    @Test
    void victoryPlaysTheCrewmateEnding() {
        startRound("Alice", "Bob");
        run("/ahide victory");
        assertTrue(printed("[console] §a已执行Crewmate胜利场景"));
        assertTrue(printed("[" + crewmate(0).getName() + "] title: §a幸存者胜利！ | §e你们坚持到了最后"));
        assertEquals(GameState.ENDED, game().getGameState());
    }

    @Test
    void sidebarCountsOnlinePlayers() {
        // Bob is still online while his quit is handled, so the count on the line scored 6 drops
        // to 1/20 only at a refresh within 20 ticks.
        run("join Alice", "join Bob");
        assertEquals(6, player("Alice").scoreboard.sidebar.scores.get("§f最大人数: §a2/20"));
        run("quit Bob", "tick 20");
        assertEquals(6, player("Alice").scoreboard.sidebar.scores.get("§f最大人数: §a1/20"));
    }

    @Test
    void startDuringARoundLeavesTheItems() {
        startRound("Alice", "Bob");
        run("/ahide start");
        assertEquals(Material.NETHERITE_SWORD, slot(imposter().getName(), 0));
        assertEquals(Material.POTION, slot(crewmate(0).getName(), 0));
    }

    @Test
    void backButtonOnNewerServersTransfersThePlayer() throws Exception {
        // With back-button on, no bed is given while the reported version is 1.20.4, and one lands
        // in slot 8 under 1.21; the finally block clears the property so later tests get the
        // server's default version.
        writeDataFile("config.yml", dataFile("config.yml").replace("back-button: false", "back-button: true"));
        run("/ahide reload", "join Alice");
        try {
            System.setProperty("bukkit.version", "1.20.4-R0.1-SNAPSHOT");
            run("/ahide start");
            assertNull(slot("Alice", 8));
            System.setProperty("bukkit.version", "1.21-R0.1-SNAPSHOT");
            run("/ahide start");
        } finally {
            System.clearProperty("bukkit.version");
        }
        assertEquals(Material.RED_BED, slot("Alice", 8));
        // Using the bed transfers Alice to the configured host and port, after which she is no
        // longer online.
        run("Alice slot 8", "Alice use");
        assertTrue(printed("[Alice] transferred to localhost:25565"));
        assertTrue(Bukkit.getOnlinePlayers().isEmpty());
    }
}
