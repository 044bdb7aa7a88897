/*
 * Builds a blueprint into the world in steps driven by repeated tick calls. The constructor reads
 * a JSON stamp under the world save folder; when trustSaved is set and the stamp is clean with a
 * matching source signature, nothing is changed. Otherwise it picks up the previous footprint from
 * the stamp, or for E1M1 from a legacy footprint.json, validates it, and writes an unclean stamp
 * covering the union of old and new bounds before any block changes. tick first empties the old
 * footprint, then places blueprint blocks, within a time and count budget per call.
 */
package dev.ralnerex;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

// Clears the previous footprint, then places the blueprint's blocks in time-bounded steps.
public final class MapBuilder {
    private final class_3218 world; private final MapBlueprint map; private final Iterator<class_2338> clear;
    private final Set<class_2338> nextPositions; private int scanned, placed, changed;
    /**
     * bounds holds minX, minY, minZ, maxX, maxY, maxZ in that order.
     */
    private record Stamp(String signature, boolean clean, int[] bounds) {}
    private final long started = System.nanoTime(); private final boolean reused;

    public static void reset() {}
    private static Path stamp(MinecraftServer server, MapBlueprint map) { return server.method_27050(class_5218.field_24188).resolve("ralnerex/prebuilt-v1/" + map.id + ".json"); }
    private static int[] bounds(MapBlueprint map) { return new int[]{map.minX, map.minY, map.minZ, map.maxX, map.maxY, map.maxZ}; }
    private static void save(MinecraftServer server, MapBlueprint map, boolean clean, int[] bounds) throws IOException {
        // Writing to a .tmp sibling and moving it atomically means the stamp file always holds a
        // complete old or new version.
        var path = stamp(server, map); Files.createDirectories(path.getParent()); var tmp=path.resolveSibling(path.getFileName()+".tmp");
        Files.writeString(tmp, new Gson().toJson(new Stamp(map.sourceSignature, clean, bounds)));
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
    /**
     * Records the blueprint's own bounds, replacing any union written by the constructor.
     */
    public static void mark(MinecraftServer server, MapBlueprint map, boolean clean) throws IOException { save(server, map, clean, bounds(map)); }

    public MapBuilder(MinecraftServer server, class_3218 world, MapBlueprint map, boolean trustSaved) throws IOException {
        this.world = world; this.map = map; var path=stamp(server,map); var old=Files.exists(path)?new Gson().fromJson(Files.readString(path), Stamp.class):null;
        reused = trustSaved && old != null && old.clean && Objects.equals(old.signature, map.sourceSignature);
        // Setting placed to the block count makes tick return true at once and percent report 100.
        if (reused) { clear=Collections.emptyIterator(); nextPositions=Set.of(); placed=map.blocks.size(); return; }
        // Blueprint positions are skipped when clearing, since placement sets them anyway.
        nextPositions=new HashSet<>(map.blocks.size()); for (var b : map.blocks) nextPositions.add(b.pos());

        var saved = old == null ? null : old.bounds;
        var legacy=server.method_27050(class_5218.field_24188).resolve("ralnerex/footprint.json");
        if (saved == null && map.id.equals("E1M1") && Files.exists(legacy)) saved = new Gson().fromJson(Files.readString(legacy), int[].class);
        var dx = ArenaLayout.offsetX(map.id);
        // Saved bounds must have six values, lie within 8200 of this map's x offset and ±8200 in
        // z, keep y within -64 to 319, have max ≥ min and enclose at most 20,000,000 positions;
        // the long cast keeps the volume product from overflowing int.
        if(saved!=null&&(saved.length!=6||saved[0]<dx-8200||saved[3]>dx+8200||saved[1]<-64||saved[4]>319||saved[2]<-8200||saved[5]>8200||saved[3]<saved[0]||saved[4]<saved[1]||saved[5]<saved[2]||(long)(saved[3]-saved[0]+1)*(saved[4]-saved[1]+1)*(saved[5]-saved[2]+1)>20_000_000L)) throw new IOException("잘못된 맵 복구 경계");
        // Clearing walks the positions method_10094 yields for the saved bounds; with no saved
        // footprint there is nothing to clear.
        clear = saved == null ? Collections.emptyIterator() : class_2338.method_10094(saved[0], saved[1], saved[2], saved[3], saved[4], saved[5]).iterator();
        var union = bounds(map);
        // Saved x 0 to 50 and new x 10 to 80 give a union of 0 to 80, so an interrupted build
        // still records every position it may touch.
        if (saved != null) for (var i = 0; i < 3; i++) { union[i] = Math.min(union[i], saved[i]); union[i + 3] = Math.max(union[i + 3], saved[i + 3]); }
        save(server, map, false, union);
    }

    public boolean tick() {
        // Each call gets about 3 ms and 32,768 operations, shared between clearing and placing.
        var deadline = System.nanoTime() + 3_000_000L; var budget=32_768;
        while (clear.hasNext() && budget-- > 0) { var pos = clear.next(); scanned++;
            if (!nextPositions.contains(pos) && !world.method_22347(pos)) { world.method_8652(pos, class_2246.field_10124.method_9564(), 2); changed++; }
            // The clock is read only every 64 positions to keep the check cheap.
            if ((scanned & 63) == 0 && System.nanoTime() >= deadline) return false;
        }
        // Placement waits until clearing is finished, even if budget remains for another call.
        if (clear.hasNext()) return false;
        while (placed < map.blocks.size() && budget-- > 0) {
            var b = map.blocks.get(placed++);
            // When map.exact is set, every block except field_31037 is placed as field_10499's
            // default state instead of its blueprint state.
            var state = map.exact == null || b.state().method_27852(class_2246.field_31037) ? b.state() : class_2246.field_10499.method_9564();
            // Writes only when the current state differs, so changedBlocks counts real changes.
            if (world.method_8320(b.pos()) != state) { world.method_8652(b.pos(), state, 2); changed++; }
            if ((placed & 63) == 0 && System.nanoTime() >= deadline) return false;
        }
        return placed == map.blocks.size();
    }
    public boolean reused() { return reused; }
    public long elapsedMillis() { return (System.nanoTime() - started) / 1_000_000L; }
    public int changedBlocks() { return changed; }
    /**
     * Stays 0 during clearing; the max with 1 avoids division by zero for an empty blueprint.
     */
    public int percent() { return clear.hasNext() ? 0 : (int) (100L * placed / Math.max(1, map.blocks.size())); }
}
