// Stand-in for Minecraft's World (class_1937): block states by chunk (unset = air), the entities in
// the world by UUID, and the game time.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class class_1937 implements class_4538, class_1936, class_1924, class_1945 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    private final class_5321<class_1937> key;
    private final Map<class_1923, class_2818> chunks = new HashMap<>();
    final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final class_8109 damageSources = new class_8109();
    long time;

    protected class_1937(class_5321<class_1937> key) { this.key = key; }

    public class_5321<class_1937> method_27983() { return key; }

    public long method_75260() { return time; }

    public class_2818 method_8497(int chunkX, int chunkZ) { return chunks.computeIfAbsent(new class_1923(chunkX, chunkZ), class_2818::new); }

    /** Whether the chunk is here: on the client, once the server has sent it. */
    public boolean method_8393(int chunkX, int chunkZ) { return chunks.containsKey(new class_1923(chunkX, chunkZ)); }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2818 chunk = chunks.get(new class_1923(pos.method_10263() >> 4, pos.method_10260() >> 4));
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).set(pos.method_10062(), state);
    }

    @Override
    public boolean method_8649(class_1297 entity) { return add(entity); }

    /** Puts the entity into this world; false if an entity with its UUID is already here. */
    boolean add(class_1297 entity) {
        if (entities.putIfAbsent(entity.method_5667(), entity) != null) return false;
        if (entity.world != this) entity.world.entities.remove(entity.method_5667());
        entity.world = this;
        return true;
    }

    public class_1297 method_66347(UUID uuid) {
        class_1297 entity = entities.get(uuid);
        return entity == null || entity.method_31481() ? null : entity;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities.values())
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().method_994(box) && predicate.test(type.cast(entity)))
                found.add(type.cast(entity));
        return found;
    }

    public class_8109 method_48963() { return damageSources; }

    /** Writes the blocks set in this world, as the game saves its chunks when it stops. */
    void saveBlocks(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (var out = new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(file))))) {
            for (class_2818 chunk : chunks.values())
                for (var entry : chunk.states.entrySet()) {
                    out.writeBoolean(true);
                    out.writeInt(entry.getKey().method_10263());
                    out.writeShort(entry.getKey().method_10264());
                    out.writeInt(entry.getKey().method_10260());
                    out.writeUTF(entry.getValue().toString());
                }
            out.writeBoolean(false);
        }
    }

    /** Reads back the blocks a stopped game saved, if it saved any. */
    void loadBlocks(Path file) throws IOException {
        if (!Files.isRegularFile(file)) return;
        try (var in = new DataInputStream(new GZIPInputStream(new BufferedInputStream(Files.newInputStream(file))))) {
            while (in.readBoolean()) method_8652(new class_2338(in.readInt(), in.readShort(), in.readInt()), class_2246.byName(in.readUTF()).method_9564(), 2);
        }
    }

    /** Entity status effects are client animations; nothing to do here. */
    public void method_8421(class_1297 entity, byte status) {}

    /** Sounds are not played. */
    public void method_43128(class_1297 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {}
}
