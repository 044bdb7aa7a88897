// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's line to its player on the integrated server.
package net.minecraft;

import java.util.UUID;
import java.util.function.Consumer;

public class class_634 {
    private final UUID player;

    public class_634(UUID player) { this.player = player; }

    public void method_45730(String command) { toServer(connection -> connection.onCommand(command)); }

    /** The stand-in for a packet: runs an action with the server's connection to this player, on the server thread. */
    public void toServer(Consumer<class_3244> action) {
        class_1132 server = class_310.method_1551().method_1576();
        server.execute(() -> {
            class_3222 p = server.method_3760().method_14602(player);
            if (p != null) action.accept(p.field_13987);
        });
    }
}
