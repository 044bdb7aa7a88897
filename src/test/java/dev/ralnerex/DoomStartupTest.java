/*
 * Exercises how the dedicated world is chosen and guarded. plan reads the pointer file and says
 * whether a world must be created. After prepare, the new folder passes owned, and the pointer
 * names it for later plans. A world can be reopened only once its level.dat exists. A folder that
 * already exists, a folder with another marker, a pointer to a folder that is not owned, and a
 * pointer holding a relative path all fail with IOException.
 */
package dev.ralnerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DoomStartupTest {
    /**
     * A fresh game folder for each test, so the pointer file and saves start out absent.
     */
    @TempDir Path game;

    @Test
    void planCreatesThenReopensTheOwnedWorld() throws IOException {
        Path saves = game.resolve("saves"), pointer = game.resolve("config/ralnerex/dedicated-world.txt");
        DoomStartup.Plan first = DoomStartup.plan(saves, pointer);
        // With no pointer yet, plan asks for a new world.
        assertTrue(first.create());
        DoomStartup.prepare(saves, pointer, first.leaf());
        Path world = saves.resolve(first.leaf());
        assertTrue(DoomStartup.owned(world));
        // the world is not complete until the game writes its level file
        assertThrows(IOException.class, () -> DoomStartup.plan(saves, pointer));
        Files.writeString(world.resolve("level.dat"), "");
        // Once level.dat exists, plan returns the same leaf with create false, so the world is
        // reopened rather than made again.
        assertEquals(new DoomStartup.Plan(first.leaf(), false), DoomStartup.plan(saves, pointer));
        // an existing folder is never adopted
        assertThrows(IOException.class, () -> DoomStartup.prepare(saves, pointer, first.leaf()));
    }

    @Test
    void rejectsForeignWorldsAndBadPointers() throws IOException {
        Path saves = Files.createDirectories(game.resolve("saves")), pointer = game.resolve("pointer.txt");
        String uuid = "0f0e0d0c-0b0a-4908-8706-050403020100";
        Path world = Files.createDirectories(saves.resolve("netherbreach-" + uuid));
        // The marker holds a different id, so owned must reject this folder even though its name
        // has the expected form.
        Files.writeString(world.resolve(DoomStartup.MARKER), "another-uuid");
        assertFalse(DoomStartup.owned(world));
        assertFalse(DoomStartup.owned(Files.createDirectories(saves.resolve("my world"))));
        // A pointer to a folder that is not owned is refused rather than adopted.
        Files.writeString(pointer, "netherbreach-" + uuid);
        assertThrows(IOException.class, () -> DoomStartup.plan(saves, pointer));
        Files.writeString(pointer, "../saves/netherbreach-" + uuid);
        IOException malformed = assertThrows(IOException.class, () -> DoomStartup.plan(saves, pointer));
        // A pointer that climbs out through .. is rejected before any folder is looked at, with
        // this exact message.
        assertEquals("Malformed world pointer", malformed.getMessage());
        assertThrows(IOException.class, () -> DoomStartup.prepare(saves, pointer, "ralnerex-" + uuid));
    }
}
