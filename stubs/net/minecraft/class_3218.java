// Stand-in for Minecraft's ServerWorld (class_3218): a world of the server that ticks its entities.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key);
        this.server = server;
        try {
            loadBlocks(blocksFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The world's blocks in its save folder: dimensions/<namespace>/<path>/blocks.dat. */
    private Path blocksFile() {
        class_2960 id = method_27983().method_29177();
        return server.method_27050(class_5218.field_24188).resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832()).resolve("blocks.dat");
    }

    /** Saves the world's blocks, as the game does when it stops. */
    public void save() {
        try {
            saveBlocks(blocksFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The overworld's chunks are generated flat, a stand-in for the game's terrain: a floor of stone at y 63, on which the spawn stands. */
    @Override
    public class_2818 method_8497(int chunkX, int chunkZ) {
        boolean generate = method_27983().equals(field_25179) && !method_8393(chunkX, chunkZ);
        class_2818 chunk = super.method_8497(chunkX, chunkZ);
        for (int x = 0; generate && x < 16; x++)
            for (int z = 0; z < 16; z++) chunk.set(new class_2338(chunkX * 16 + x, 63, chunkZ * 16 + z), class_2246.field_10340.method_9564());
        return chunk;
    }

    @Override
    public MinecraftServer method_8503() { return server; }

    @Override
    public boolean method_8608() { return false; }

    public class_3215 method_14178() { return chunkManager; }

    public class_1928 method_64395() { return server.method_3767(); }

    /** Particles are not shown; no player is sent any. */
    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    public Iterable<class_1297> method_27909() { return List.copyOf(entities.values()); }

    @Override
    boolean add(class_1297 entity) {
        if (!super.add(entity)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** One game tick: the time advances and every entity still here ages and ticks; removed ones leave, and the players here are sent the chunks around them. */
    public void tick() {
        time++;
        for (class_1297 entity : List.copyOf(entities.values())) {
            if (entity.method_31481() || entity.method_73183() != this) continue;
            entity.field_6012++;
            entity.method_5773();
        }
        entities.values().removeIf(class_1297::method_31481);
        chunkManager.updatePositions(entities.values().stream().filter(class_3222.class::isInstance).map(class_3222.class::cast).toList());
    }
}
