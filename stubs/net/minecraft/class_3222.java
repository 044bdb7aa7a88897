// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a connected player, with its game mode,
// the screen handler it has open and every message sent to it.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3225 field_13974 = new class_3225();
    public class_3244 field_13987;
    /** Chat messages and action-bar messages sent to the player, in order, until the launcher takes them. */
    public final List<class_2561> chatMessages = new ArrayList<>(), actionBarMessages = new ArrayList<>();
    private int screenHandlerSyncId;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) { super(world, profile); }

    /** His client moves him and sends the position it reached (class_3244.onPlayerMove); the server does not move him itself. */
    @Override
    void travel() {}

    public class_3218 method_51469() { return (class_3218) method_73183(); }

    /** A teleport is sent to his client, which takes the position and answers it. */
    @Override
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch, boolean resetCamera) {
        if (!super.method_48105(world, x, y, z, flags, yaw, pitch, resetCamera)) return false;
        field_13987.method_14364(new class_2708(x, y, z, yaw, pitch));
        return true;
    }

    public boolean method_7336(class_1934 mode) {
        if (mode == field_13974.method_14257()) return false;
        field_13974.gameMode = mode;
        mode.setAbilities(method_31549());
        return true;
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return !method_31549().field_7480 && super.method_64397(world, source, amount);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) { (overlay ? actionBarMessages : chatMessages).add(message); }

    /** Opens the factory's screen handler (closing any other) under a new sync id, titled with the factory's name. */
    @Override
    public OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != field_7498) method_7346();
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenHandlerSyncId, method_31548(), this);
        if (handler == null) return OptionalInt.empty();
        handler.title = factory.method_5476();
        field_7512 = handler;
        return OptionalInt.of(screenHandlerSyncId);
    }
}
