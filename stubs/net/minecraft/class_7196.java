// Stand-in for Minecraft's IntegratedServerLoader (class_7196): creates or opens a world in the saves
// folder, then has its integrated server started and the client joined.
package net.minecraft;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class class_7196 {
    /** Starts the integrated server of a world folder and joins the client to it; the launcher sets it. */
    public static BiConsumer<class_310, Path> starter = (client, world) -> { throw new IllegalStateException("No integrated server starter set"); };
    private final class_310 client;
    private final class_32 storage;

    public class_7196(class_310 client, class_32 storage) {
        this.client = client;
        this.storage = storage;
    }

    /** Writes the new world's level.dat (its name and game mode), then starts it. */
    public void method_41895(String levelName, class_1940 info, class_5285 options, Function<class_7225.class_7874, class_7723> dimensions, class_437 parent) {
        Path world = storage.method_19636().resolve(levelName);
        JsonObject level = new JsonObject();
        level.addProperty("name", info.name());
        level.addProperty("gameMode", info.gameMode().name());
        try {
            Files.createDirectories(world);
            Files.writeString(world.resolve("level.dat"), level.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        starter.accept(client, world);
    }

    /** Opens a saved world: its custom dimensions make it experimental, so the backup prompt comes first. */
    public void method_57784(String levelName, Runnable onCancel) {
        Path world = storage.method_19636().resolve(levelName);
        if (!Files.isRegularFile(world.resolve("level.dat"))) onCancel.run();
        else method_41898(new class_32.class_5143(world), false, () -> starter.accept(client, world), onCancel);
    }

    /** There is no prompt screen here: loading goes on. */
    private void method_41898(class_32.class_5143 session, boolean customized, Runnable onConfirm, Runnable onCancel) { onConfirm.run(); }
}
