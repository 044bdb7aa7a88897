/*
 * Assembles PWAD files in memory from named lumps and provides ready-made lump contents for tests.
 * add and marker append lumps in order. bytes lays out the 12-byte header, the lump bodies and
 * then the directory, all little-endian. picture, shorts and name encode the small binary records.
 * withPictures supplies the palette and pictures an import needs, and withThings adds textures,
 * flats and one identical two-sector map under each given id.
 */
package dev.ralnerex;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Builds small WAD files in memory for tests. */
public final class TestWad {
    /**
     * Parallel lists: index i of both is one lump, kept in the order added, and repeated names
     * stay as separate lumps.
     */
    private final List<String> names = new ArrayList<>();
    private final List<byte[]> datas = new ArrayList<>();

    public TestWad add(String name, byte[] data) {
        names.add(name);
        datas.add(data);
        return this;
    }

    /**
     * A zero-length lump, used here for map names and for the P_ and F_ section bounds.
     */
    public TestWad marker(String name) { return add(name, new byte[0]); }

    /**
     * Lumps are packed right after the 12-byte header and each offset is recorded; the directory
     * follows them at 16 bytes per lump. For one 2-byte lump "A": offset 12, directory at 14, file
     * length 30.
     */
    public byte[] bytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] offsets = new int[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            offsets[i] = 12 + body.size();
            body.writeBytes(datas.get(i));
        }
        int directory = 12 + body.size();
        ByteBuffer out = little(directory + 16 * names.size());
        // Header: magic, lump count and directory offset.
        out.put("PWAD".getBytes(StandardCharsets.US_ASCII)).putInt(names.size()).putInt(directory);
        out.put(body.toByteArray());
        for (int i = 0; i < names.size(); i++) {
            out.putInt(offsets[i]).putInt(datas.get(i).length);
            byte[] name = names.get(i).getBytes(StandardCharsets.US_ASCII);
            // Names are padded with zeros to eight bytes; a longer name makes the padding length
            // negative and throws.
            out.put(name).put(new byte[8 - name.length]);
        }
        return out.array();
    }

    /**
     * WAD integers are little-endian, so every buffer built here uses that order.
     */
    public static ByteBuffer little(int size) { return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN); }

    /** A patch-format picture of one colour index, one post per column. */
    public static byte[] picture(int width, int height, int colour) {
        // Eight header bytes (width, height and two zero offsets), then one 4-byte offset per
        // column, then each column as one post of height + 5 bytes: top 0, length, a pad byte, the
        // pixels, a pad byte, and 0xff to end the column. A 4x4 picture is 8 + 16 + 4 * 9 = 60
        // bytes, with column 0 at 24.
        ByteBuffer out = little(8 + width * 4 + width * (height + 5));
        out.putShort((short) width).putShort((short) height).putShort((short) 0).putShort((short) 0);
        for (int x = 0; x < width; x++) out.putInt(8 + width * 4 + x * (height + 5));
        for (int x = 0; x < width; x++) {
            out.put((byte) 0).put((byte) height).put((byte) 0);
            for (int y = 0; y < height; y++) out.put((byte) colour);
            out.put((byte) 0).put((byte) 0xff);
        }
        return out.array();
    }

    /** A palette, every essential UI picture and the projectile sprites the importer insists on. */
    public static TestWad withPictures() {
        TestWad wad = new TestWad();
        byte[] palette = new byte[768];
        // 256 RGB triples whose red equals the index while green and blue stay zero, so each
        // colour index yields a distinct colour.
        for (int i = 0; i < 256; i++) palette[i * 3] = (byte) i;
        wad.add("PLAYPAL", palette);
        // the status bar at its own size, which the client's HUD checks
        for (String name : essentialUi()) wad.add(name, name.equals("STBAR") ? picture(320, 32, 7) : name.equals("STARMS") ? picture(40, 32, 7) : picture(2, 2, 7));
        // Projectile sprites use colour 9, apart from the UI's colour 7.
        for (String name : List.of("BAL1A0", "BAL1C0", "BAL2A0", "BAL2C0", "BAL7A1A5", "BAL7C0", "MISLA1", "MISLB0")) {
            wad.add(name, picture(2, 2, 9));
        }
        return wad;
    }

    /**
     * withPictures() plus wall STARTAN, flat FLOOR4_8 and map id: a 256x256 room (sector 0, floor 0,
     * ceiling 128) holding a player start at (64, 128) facing north and an imp at (192, 128), and
     * a closed door (sector 1, x 256..288, y 96..160) behind line 3, special 1. One node at x = 256
     * parts the room (subsector 0) from the door (subsector 1). Each map id gets that map.
     */
    public static TestWad withMap(String... ids) { return withThings(shorts(64, 128, 90, 1, 7, 192, 128, 180, 3004, 7), ids); }

    /** withMap's room holding these THINGS (x, y, angle, type, flags each) instead. */
    public static TestWad withThings(byte[] things, String... ids) {
        int[][] ends = {{0, 5}, {5, 4}, {4, 3}, {3, 2}, {2, 1}, {1, 0}, {6, 2}, {7, 6}, {3, 7}};
        ByteArrayOutputStream lines = new ByteArrayOutputStream(), sides = new ByteArrayOutputStream(), segs = new ByteArrayOutputStream();
        for (int i = 0; i < 9; i++) {
            lines.writeBytes(shorts(ends[i][0], ends[i][1], i == 3 ? 4 : 1, i == 3 ? 1 : 0, 0, i < 6 ? i : i + 1, i == 3 ? 6 : 0xFFFF));
            // Seg fields: vertices, angle, linedef i, direction 0 for the right side, and offset.
            segs.writeBytes(shorts(ends[i][0], ends[i][1], 0, i, 0, 0));
            // the door's side of line 3 follows the room's six segs
            if (i == 5) segs.writeBytes(shorts(2, 3, 0, 3, 1, 0));
        }
        // Ten sides with zero offsets and STARTAN as upper, lower and middle texture. Sides 6 to 9
        // face the door, so they belong to sector 1.
        for (int i = 0; i < 10; i++) {
            sides.writeBytes(shorts(0, 0));
            for (int k = 0; k < 3; k++) sides.writeBytes(name("STARTAN"));
            sides.writeBytes(shorts(i < 6 ? 0 : 1));
        }
        ByteArrayOutputStream sectors = new ByteArrayOutputStream();
        // Sector 0 spans floor 0 to ceiling 128; sector 1's ceiling of 0 meets its floor, making a
        // closed door. Both use FLOOR4_8 above and below, light 160, and no special or tag.
        for (int ceiling : new int[] {128, 0}) {
            sectors.writeBytes(shorts(0, ceiling));
            sectors.writeBytes(name("FLOOR4_8"));
            sectors.writeBytes(name("FLOOR4_8"));
            sectors.writeBytes(shorts(160, 0, 0));
        }
        // TEXTURE1 holds one 40-byte record: count 1, its offset 8, then STARTAN at 8x4 with one
        // patch, patch 0 of PNAMES at origin 0, 0.
        byte[] texture = little(40).putInt(1).putInt(8).put(name("STARTAN")).putInt(0).putShort((short) 8).putShort((short) 4)
                .putInt(0).putShort((short) 1).put(shorts(0, 0, 0, 0, 0)).array();
        // PNAMES lists WALLP as patch 0, found between P_START and P_END. FLOOR4_8 is a 64x64 flat
        // of 4096 bytes between F_START and F_END.
        TestWad wad = withPictures().add("PNAMES", little(12).putInt(1).put(name("WALLP")).array()).add("TEXTURE1", texture)
                .marker("P_START").add("WALLP", picture(4, 4, 3)).marker("P_END")
                .marker("F_START").add("FLOOR4_8", new byte[4096]).marker("F_END");
        for (String id : ids) wad.marker(id).add("THINGS", things)
                .add("LINEDEFS", lines.toByteArray()).add("SIDEDEFS", sides.toByteArray())
                .add("VERTEXES", shorts(0, 0, 256, 0, 256, 96, 256, 160, 256, 256, 0, 256, 288, 96, 288, 160))
                .add("SEGS", segs.toByteArray()).add("SSECTORS", shorts(6, 0, 4, 6))
                .add("NODES", shorts(256, 0, 0, 256, 0, 0, 0, 0, 0, 0, 0, 0, 0x8001, 0x8000)).add("SECTORS", sectors.toByteArray());
        return wad;
    }

    /**
     * Each int is cut to 16 bits, so 0xFFFF writes as -1 and 0x8001 keeps its bit pattern.
     */
    public static byte[] shorts(int... values) {
        ByteBuffer out = little(values.length * 2);
        for (int value : values) out.putShort((short) value);
        return out.array();
    }

    /**
     * ASCII bytes cut or zero-padded to exactly eight.
     */
    public static byte[] name(String name) { return Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 8); }

    /**
     * Builds 152 names. They are 13 fixed names, ten digits for each of three number prefixes, six
     * keys, eight face pictures for each p from 0 to 4, and the font characters STCFN033 to
     * STCFN095.
     */
    public static List<String> essentialUi() {
        List<String> names = new ArrayList<>(List.of("STBAR", "STARMS", "STTMINUS", "STTPRCNT",
                "STFGOD0", "STFDEAD0", "M_DOOM", "M_SKULL1", "M_SKULL2", "M_NGAME",
                "M_OPTION", "M_RDTHIS", "M_QUITG"));
        for (String prefix : List.of("STTNUM", "STYSNUM", "STGNUM")) {
            for (int i = 0; i < 10; i++) names.add(prefix + i);
        }
        for (int i = 0; i < 6; i++) names.add("STKEYS" + i);
        for (int p = 0; p < 5; p++) {
            for (int f = 0; f < 3; f++) names.add("STFST" + p + f);
            names.add("STFTR" + p + "0");
            names.add("STFTL" + p + "0");
            for (String prefix : List.of("STFOUCH", "STFEVL", "STFKILL")) names.add(prefix + p);
        }
        for (int i = 33; i <= 95; i++) names.add("STCFN" + String.format(Locale.ROOT, "%03d", i));
        return names;
    }
}
