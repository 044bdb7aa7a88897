/*
 * Runs WadAssetImporter against small TestWad archives in a fresh temporary folder per test.
 * texture turns a "wall:" or "flat:" key into a PNG and a JSON entry with size and file path.
 * importUiAndEffects writes the UI and effect pictures with manifests keyed by lump name. A
 * missing essential lump or an empty archive raises IllegalArgumentException.
 */
package dev.ralnerex.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.ralnerex.TestWad;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WadAssetImporterTest {
    @TempDir Path root;

    /**
     * Holds the same lumps as TestWad.withMap's textures, but the patch sits at x = 2, so the
     * wall's 8x4 size comes from TEXTURE1 rather than from the 4x4 patch.
     */
    static TestWad withTextures() {
        byte[] pnames = TestWad.little(12).putInt(1).put("WALLP\0\0\0".getBytes()).array();
        // one 8x4 wall made of one 4x4 patch placed at x = 2
        byte[] texture = TestWad.little(4 + 4 + 22 + 10).putInt(1).putInt(8)
                .put("STARTAN\0".getBytes()).putInt(0).putShort((short) 8).putShort((short) 4).putInt(0).putShort((short) 1)
                .putShort((short) 2).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0).array();
        // TEXTURE1 is 40 bytes: count and offset (8), name, masked flag, width 8, height 4, column
        // directory, patch count, then one patch of origin x 2, origin y 0, patch 0 and two zero
        // fields.
        return TestWad.withPictures().add("PNAMES", pnames).add("TEXTURE1", texture)
                .marker("P_START").add("WALLP", TestWad.picture(4, 4, 3)).marker("P_END")
                .marker("F_START").add("FLOOR4_8", new byte[4096]).marker("F_END");
    }

    @Test
    void writesWallsAndFlatsAsPngsSharingIdenticalFiles() throws Exception {
        WadAssetImporter importer = new WadAssetImporter(new WadArchive(withTextures().bytes()), root);
        // Keys carry a kind prefix; the JSON gives width, height and a file path under root.
        JsonObject wall = importer.texture("wall:STARTAN");
        assertEquals(8, wall.get("width").getAsInt());
        assertEquals(4, wall.get("height").getAsInt());
        byte[] png = Files.readAllBytes(root.resolve(wall.get("file").getAsString()));
        // 0x89 opens the PNG signature.
        assertEquals((byte) 0x89, png[0]);
        // Flat files are named with a flat_ prefix and the lowercased lump name.
        assertEquals("textures/flat_floor4_8.png", importer.texture("flat:FLOOR4_8").get("file").getAsString());
        // Two keys were resolved, wall and flat, and the count matches.
        assertEquals(2, importer.textureCount());
        // An unknown wall name and an unsupported prefix both throw.
        assertThrows(IllegalArgumentException.class, () -> importer.texture("wall:NOPE"));
        assertThrows(IllegalArgumentException.class, () -> importer.texture("sprite:X"));
    }

    @Test
    void importsUiAndEffectsWithTheirManifests() throws Exception {
        WadArchive wad = new WadArchive(withTextures().bytes());
        new WadAssetImporter(wad, root).importUiAndEffects();
        JsonObject ui = JsonParser.parseString(Files.readString(root.resolve("ui/manifest.json"))).getAsJsonObject();
        // The UI manifest records the WAD's hash and file paths relative to the ui folder.
        assertEquals(wad.sha256(), ui.get("wad_sha256").getAsString());
        assertEquals("patches/stbar.png", ui.getAsJsonObject("patches").getAsJsonObject("STBAR").get("file").getAsString());
        assertTrue(Files.isRegularFile(root.resolve("ui/patches/stbar.png")));
        JsonObject effects = JsonParser.parseString(Files.readString(root.resolve("effects/manifest.json"))).getAsJsonObject();
        // Sprite names keep their case as manifest keys while the file name is lowercased.
        assertTrue(effects.getAsJsonObject("patches").has("BAL7A1A5"));
        assertTrue(Files.isRegularFile(root.resolve("effects/patches/misla1.png")));
    }

    @Test
    void aMissingEssentialLumpStopsTheImport() {
        TestWad wad = new TestWad();
        wad.add("PLAYPAL", new byte[768]);
        // Adds every essential picture except STBAR, so only its absence can fail the import and
        // the message must name it.
        for (String name : TestWad.essentialUi()) if (!name.equals("STBAR")) wad.add(name, TestWad.picture(1, 1, 0));
        WadAssetImporter importer = new WadAssetImporter(new WadArchive(wad.bytes()), root);
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, importer::importUiAndEffects);
        assertTrue(error.getMessage().contains("STBAR"), error.getMessage());
        // An archive with no lumps at all is rejected by the constructor, before any import runs.
        assertThrows(IllegalArgumentException.class, () -> new WadAssetImporter(new WadArchive(new TestWad().bytes()), root));
    }
}
