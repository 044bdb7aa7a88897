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

    /** The experimental-settings confirmation: Proceed loads the world, Cancel goes back. */
    private void method_41898(class_32.class_5143 session, boolean customized, Runnable onConfirm, Runnable onCancel) {
        client.method_1507(new ExperimentalPrompt(onConfirm, onCancel));
    }

    /** The game's warning before a world with experimental settings loads. */
    static final class ExperimentalPrompt extends class_437 {
        private final Runnable onConfirm, onCancel;

        ExperimentalPrompt(Runnable onConfirm, Runnable onCancel) {
            super(class_2561.method_43470("Experimental Settings"));
            this.onConfirm = onConfirm;
            this.onCancel = onCancel;
        }

        @Override
        protected void method_25426() {
            method_37063(class_4185.method_46430(class_2561.method_43470("Proceed"), button -> onConfirm.run()).method_46434(field_22789 / 2 - 155, field_22790 / 2, 150, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), button -> method_25419()).method_46434(field_22789 / 2 + 5, field_22790 / 2, 150, 20).method_46431());
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            context.method_27534(field_22793, field_22785, field_22789 / 2, 40, -1);
            super.method_25394(context, mouseX, mouseY, delta);
        }

        @Override
        public void method_25419() { onCancel.run(); }
    }
}
