package dev.ralnerex;

import static dev.ralnerex.TestWad.shorts;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Weapons, monsters, kills, reinforcements, pickups and augment offers, played through the launcher in TestWad's room. */
class LauncherCombatTest {
    @TempDir Path dir;

    /** A session in E1M1 holding these things, past the lobby's mode menu with the menu slots clicked. */
    private LauncherSession combat(int[] things, String... menu) throws Exception {
        LauncherSession game = new LauncherSession(dir, true, Files.write(dir.resolve("combat.wad"),
                TestWad.withThings(shorts(things), "E1M1").bytes()).toUri().toString());
        game.until("Lobby · maps ready");
        for (String slot : menu) game.type("click " + slot);
        return game;
    }

    /** THINGS entries (x, y, angle 0, type, every skill) of these types at one spot. */
    private static int[] at(int x, int y, int... types) {
        return IntStream.of(types).flatMap(type -> IntStream.of(x, y, 0, type, 7)).toArray();
    }

    private static int[] things(int[]... spots) { return Stream.of(spots).flatMapToInt(IntStream::of).toArray(); }

    private static String play(LauncherSession game, String... lines) {
        StringBuilder seen = new StringBuilder();
        for (String line : lines) seen.append(game.type(line));
        return seen.toString();
    }

    /**
     * The player starts by the west wall, a zombieman a punch away south; a step north lie every weapon, a backpack
     * and the blue key, a step further a stimpack and green armour.
     */
    @Test
    void weaponsMonstersReinforcementsAndPickups() throws Exception {
        try (LauncherSession game = combat(things(at(16, 48, 1), at(16, 96, 2001, 2002, 2003, 2004, 2005, 2006, 8, 5), at(16, 144, 2011, 2018),
                at(16, 16, 3004)), "4", "5")) {
            // Break the Siege doubles the zombieman: his double waits in the reinforcement queue
            String pickups = play(game, "tick 2", "move 0.5 64.05 -3", "tick 2");
            assertTrue(pickups.contains("kills 0/2") && pickups.contains("items [0 Piston Fist, 1 Lever Launcher, 2 Multishot Crossbow, "
                    + "3 Chicken Chaingun, 4 TNT Toss, 5 Guardian Core, 6 BFC · Big Freaking Crossbow, 7 Portable Stonecutter]"), pickups);
            assertTrue(pickups.contains("health 100% armor 0% ammo -1 arms [2, 3, 4, 5, 6, 7] keys [0] [100, 18, 12, 50] of [400, 100, 100, 600]"), pickups);
            // woken by sight, he shoots (his aim is random, so the player waits until he is hit); the stimpack heals 2 of 20
            // and the armour gives 10 of 20
            game.type("move 0.5 64.05 -1.5");
            int health = 100;
            for (int wait = 0; wait < 30 && health == 100; wait++) {
                Matcher hurt = Pattern.compile("(?s).*health (\\d+)%").matcher(game.type("tick 20"));
                if (hurt.find()) health = Integer.parseInt(hurt.group(1));
            }
            assertTrue(health < 100);
            assertTrue(play(game, "move 0.5 64.05 -4.5", "tick 2").contains("health " + Math.min(100, health + 10) + "% armor 50%"));
            // a punch and, after the fist's cooldown, a cut of the saw kill him; the player takes the clip he drops
            String melee = play(game, "move 0.5 64.05 -1.5", "look 0 0", "use", "release", "slot 7", "tick 8", "use", "release", "tick 2");
            assertTrue(melee.contains("[110, 18, 12, 50] of [400, 100, 100, 600] kills 1/2"), melee);
            // at the west wall: the pistol spends a bullet, the shotgun one shell, its second use falling in its cooldown;
            // the chaingun three bullets in eight ticks, the rocket launcher a rocket
            String ranged = play(game, "look 90 0", "slot 1", "tick 2", "use", "release", "tick 8", "slot 2", "use", "release", "use", "release",
                    "tick 20", "slot 3", "use", "tick 8", "release", "tick 2", "slot 4", "use", "release", "tick 8");
            assertTrue(ranged.contains("[109, 17, 12, 50]") && ranged.contains("[106, 17, 11, 50]"), ranged);
            // from the far corner, his double comes out; the BFG fires on release only when charged 30 ticks,
            // spending 40 cells, and its blast kills him
            assertFalse(play(game, "move 7.5 64.05 -7.5", "look 45 4.3", "slot 6", "use", "tick 29", "release", "tick 2").contains("[106, 17, 11, 10]"));
            String bfg = play(game, "use", "tick 30", "release", "tick 8");
            assertTrue(bfg.contains("[106, 17, 11, 10] of [400, 100, 100, 600] kills 2/2"), bfg);
            // the plasma rifle fires once charged 24 ticks, and once let go it waits out its 40 ticks
            assertFalse(play(game, "slot 5", "tick 20", "use", "tick 23").contains("hud:"));
            assertTrue(play(game, "tick 6", "release", "tick 2").contains("[106, 17, 11, 8]"));
            assertFalse(play(game, "use", "tick 30", "release", "tick 2").contains("hud:"));
        }
    }

    /** The frame draws the status bar (its health digits and the face), an imp in the far corner through its model, and the weapon in hand. */
    @Test
    void theFrameDrawsTheStatusBarAMonsterAndTheWeapon() throws Exception {
        try (LauncherSession game = combat(things(at(16, 16, 1), at(240, 240, 3001)), "2")) {
            String drawn = play(game, "tick 2", "slot 1", "tick 1");
            assertTrue(drawn.matches("(?s).*drawn: STBAR STARMS .*STTNUM 100 STTPRCNT .*steve.png .*"
                    + "\\| imp imp.png 24 vertices 1.75 high \\| hand item ralnerex:pistol \\| map .*"), drawn);
        }
    }

    /** Six zombiemen in the far corner fall to one BFG shot from the trial arsenal, which brings the first offer. */
    @Test
    void augmentOfferAfterSixKills() throws Exception {
        try (LauncherSession game = combat(things(at(16, 16, 1), at(240, 240, 3004, 3004, 3004, 3004, 3004, 3004)), "2")) {
            String offer = play(game, "/doom arsenal", "slot 6", "look -135 4", "use", "tick 30", "release", "tick 10");
            assertTrue(offer.contains("kills 6/6 next augment 0") && offer.contains("container: Choose an Augment [2 "), offer);
            assertTrue(offer.contains("screen: DoomAugmentScreen"), offer);
            // closed, it is reopened by /doom augments; a click on the middle choice applies it, and the next offer is 8 kills away
            assertTrue(play(game, "key ESC").contains("container: none"));
            assertTrue(game.type("/doom augments").contains("container: Choose an Augment [2 "));
            String chosen = play(game, "click 4", "tick 2");
            assertTrue(chosen.contains("container: none") && chosen.contains("kills 6/6 next augment 8 secrets 0 augments 1"), chosen);
            assertTrue(chosen.contains("| acquired "), chosen);
        }
    }
}
