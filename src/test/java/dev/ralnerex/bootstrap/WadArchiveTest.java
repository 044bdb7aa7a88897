/*
 * Checks that WadArchive parses a directory built by TestWad, uppercases names, and resolves a
 * repeated name to its last lump. It also checks that a short file, wrong magic, a directory or
 * lump running past the file, and a non-ASCII name each throw IllegalArgumentException.
 */
package dev.ralnerex.bootstrap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.ralnerex.TestWad;
import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

class WadArchiveTest {
    @Test
    void readsDirectoryAndKeepsTheLastLumpOfAName() {
        // Lookup ignores case both ways: "e1m1" reads back as E1M1, and "things" finds the later
        // of the two THINGS lumps. The hash is 64 characters, the length of a SHA-256 digest in
        // hex.
        byte[] bytes = new TestWad().add("e1m1", new byte[] {1}).add("THINGS", new byte[] {2, 3}).add("THINGS", new byte[] {4}).bytes();
        WadArchive wad = new WadArchive(bytes);
        assertEquals(3, wad.lumps().size());
        assertEquals("E1M1", wad.lumps().get(0).name());
        assertArrayEquals(new byte[] {4}, wad.get("things"));
        assertEquals(64, wad.sha256().length());
    }

    @Test
    void rejectsBadHeadersDirectoriesAndLumpBounds() {
        // Eight bytes cannot hold the 12-byte header.
        assertThrows(IllegalArgumentException.class, () -> new WadArchive(new byte[8]));
        byte[] good = new TestWad().add("A", new byte[] {1, 2}).bytes();
        byte[] magic = good.clone();
        magic[0] = 'X';
        assertThrows(IllegalArgumentException.class, () -> new WadArchive(magic));
        byte[] directory = good.clone();
        // Byte 8 holds the directory offset; pointing it at the file's end leaves no room for the
        // 16-byte entry.
        ByteBuffer.wrap(directory).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(8, good.length);
        assertThrows(IllegalArgumentException.class, () -> new WadArchive(directory));
        byte[] lump = good.clone();
        // the only directory entry's size now runs past the end of the file
        ByteBuffer.wrap(lump).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(good.length - 12, 1000);
        // The entry is the last 16 bytes, so its size field sits at length - 12.
        assertThrows(IllegalArgumentException.class, () -> new WadArchive(lump));
        byte[] name = new TestWad().add("A", new byte[0]).bytes();
        // The name's first byte becomes a non-ASCII value.
        name[name.length - 8] = (byte) 0xC1;
        assertThrows(IllegalArgumentException.class, () -> new WadArchive(name));
    }
}
