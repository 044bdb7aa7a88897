// Stand-in for Minecraft's PlayerManager (class_3324): the connected players. Joining fires
// ServerPlayConnectionEvents.JOIN, leaving DISCONNECT.
package net.minecraft;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public class_3222 method_14602(UUID uuid) { return players.get(uuid); }

    public Collection<class_3222> method_14571() { return players.values(); }

    /** Connects the player: it gets a network handler and enters its world, then JOIN fires. */
    public void connect(class_3222 player) {
        players.put(player.method_5667(), player);
        class_3244 handler = new class_3244(player);
        player.method_51469().method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() {}, server);
    }

    /** Disconnects the player: DISCONNECT fires, the player is saved and leaves the world. */
    public void remove(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        method_14577(player);
        player.method_5650(class_1297.class_5529.UNLOADED_WITH_PLAYER);
        players.remove(player.method_5667());
    }

    /** Writes where the player is to playerdata/<uuid>.json in the world folder. */
    protected void method_14577(class_3222 player) {
        JsonObject data = new JsonObject();
        data.addProperty("world", player.method_51469().method_27983().method_29177().toString());
        data.addProperty("x", player.method_23317());
        data.addProperty("y", player.method_23318());
        data.addProperty("z", player.method_23321());
        try {
            Path file = server.method_27050(class_5218.field_24188).resolve("playerdata/" + player.method_5667() + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, data.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
