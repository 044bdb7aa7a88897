package dev.ralnerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two start-up flows, from the launcher: the singleplayer auto-lobby and the dedicated world. */
class LauncherStartupTest {
    @TempDir Path dir;

    @Test
    void autoLobbyShowsTheSetupUntilTheLobbyAndOffersContinueAndRetryWhenItFails() throws Exception {
        String failed = "screen: DoomSetupScreen [Preparing DOOM Data, Setup failed, Check your internet connection and try again, Retry, Continue]";
        try (LauncherSession game = new LauncherSession(dir, true, null)) {
            game.until(failed);
            assertTrue(game.type("button Continue").contains("screen: none"));
            assertFalse(game.type("tick 5").contains("DoomSetupScreen"));
        }
        try (LauncherSession game = new LauncherSession(dir, true, null)) {
            game.until(failed);
            game.type("set ralnerex.wad " + LauncherSession.wad(dir));
            game.type("button Retry");
            assertTrue(game.until("hud: E1M1").contains("screen: DoomModeScreen [Choose a Mode"));
        }
        // imported once: the next start goes straight to the lobby, with no WAD set
        try (LauncherSession game = new LauncherSession(dir, true, null)) {
            assertTrue(game.until("hud: E1M1").contains("screen: DoomSetupScreen [Preparing DOOM Data, Entering the arena..."));
        }
    }

    @Test
    void dedicatedWorldIsCreatedThenReopenedBehindTheShieldAndABrokenPointerFails() throws Exception {
        Path pointer = dir.resolve("game/config/ralnerex/dedicated-world.txt");
        System.setProperty("ralnerex.dedicated", "true");
        try {
            String leaf = null;
            for (int start = 0; start < 2; start++)
                try (LauncherSession game = new LauncherSession(dir, true)) {
                    String shown = game.type("tick 1");
                    // the first start imports the WAD behind the setup screen, the second opens the world behind the shield
                    assertTrue(shown.contains(start == 0 ? "screen: DoomSetupScreen" : "screen: Shield [Loading...]"), shown);
                    if (leaf == null) leaf = Files.readString(pointer);
                    assertTrue(shown.contains("world: " + leaf + "\n") && DoomStartup.owned(dir.resolve("game/saves/" + leaf)), shown);
                    String lobby = shown + game.until("hud: E1M1");
                    assertTrue(lobby.contains("screen: DoomModeScreen [Choose a Mode"));
                    // the arena's blocks were built on the first start and saved with the world for the second
                    assertTrue(lobby.contains(start == 0 ? "changed blocks, reused=false" : "0 changed blocks, reused=true"), lobby);
                }
            // the second start opened the first one's world
            try (var saves = Files.list(dir.resolve("game/saves"))) { assertEquals(1, saves.count()); }
            Files.writeString(pointer, "netherbreach-00000000-0000-4000-8000-000000000000");
            try (LauncherSession game = new LauncherSession(dir, true)) {
                String invalid = "screen: Failure [Retry, Quit Game, Startup Error, The game world could not be set up]";
                assertTrue(game.type("tick 1").contains(invalid));
                assertTrue(game.type("button Retry").contains("Owned world missing or ownership marker invalid"));
            }
        } finally {
            System.clearProperty("ralnerex.dedicated");
        }
    }
}
