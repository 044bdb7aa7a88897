// Stand-in for Fabric API's ServerPlayNetworking. A payload crosses by its registered codec: written
// into a buffer and read back, as the wire would carry it; an unregistered payload throws.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    /**
     * The player's client: receives every decoded payload, packet (chunk data, view centre) and boss
     * bar sent to that player. With no client attached they are dropped.
     */
    public static volatile BiConsumer<class_3222, Object> clientSink = (player, message) -> {};
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) { clientSink.accept(player, transfer(PayloadTypeRegistry.playS2C(), payload)); }

    /**
     * A payload from the player's client: decoded with its play C2S codec, then handed to its receiver
     * on the server's task queue (the next tick). A payload with no receiver is dropped.
     */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        class_8710 decoded = transfer(PayloadTypeRegistry.playC2S(), payload);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(decoded.method_56479().id());
        MinecraftServer server = player.method_51469().method_8503();
        if (handler != null) server.execute(() -> handler.receive(decoded, new Context() {
            @Override
            public MinecraftServer server() { return server; }

            @Override
            public class_3222 player() { return player; }
        }));
    }

    @SuppressWarnings("unchecked")
    private static class_8710 transfer(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_8710.class_9155<? super class_9129, ?> type = registry.get(payload.method_56479().id());
        if (type == null) throw new IllegalArgumentException("Payload " + payload.method_56479().id() + " is not registered for this direction");
        class_9139<? super class_9129, class_8710> codec = (class_9139<? super class_9129, class_8710>) type.codec();
        class_9129 buf = new class_9129();
        try {
            codec.encode(buf, payload);
            return codec.decode(buf);
        } finally {
            buf.release();
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
