// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's own player and its connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;
    /** The position last sent to the server. */
    private class_243 sent;

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        field_3944 = networkHandler;
    }

    /** Closing a container closes it on the server too, and shuts the screen. */
    @Override
    public void method_7346() {
        field_3944.toServer(class_3244::onCloseScreen);
        super.method_7346();
        class_310.method_1551().method_1507(null);
    }

    /**
     * The client player's tick, once the chunk he stands in has arrived: he moves himself (the living tick), then
     * sends the server where he is when that changed.
     */
    @Override
    public void method_5773() {
        if (!method_73183().method_8393(class_3532.method_15357(method_23317()) >> 4, class_3532.method_15357(method_23321()) >> 4)) return;
        super.method_5773();
        sendPosition();
    }

    /** Walks toward the point through the game's move, which walls stop, and tells the server where he got to. */
    public void walk(double x, double y, double z) {
        move(new class_243(x - method_23317(), y - method_23318(), z - method_23321()));
        sendPosition();
    }

    /** The server moved him (class_2708): he takes the position, at rest, and answers with it, so his next move is measured from there. */
    public void teleported(class_2708 teleport) {
        method_5814(teleport.x(), teleport.y(), teleport.z());
        method_36456(teleport.yaw());
        method_36457(teleport.pitch());
        method_18799(class_243.field_1353);
        sent = null;
        sendPosition();
    }

    private void sendPosition() {
        class_243 at = method_73189();
        if (!at.equals(sent)) field_3944.toServer(handler -> handler.onPlayerMove(at.field_1352, at.field_1351, at.field_1350));
        sent = at;
    }

    /** As the game's movement tick: first pushed out of any block at the four corners of his box. */
    @Override
    void travel() {
        double reach = method_17681() * 0.35;
        method_30673(method_23317() - reach, method_23321() + reach);
        method_30673(method_23317() - reach, method_23321() - reach);
        method_30673(method_23317() + reach, method_23321() - reach);
        method_30673(method_23317() + reach, method_23321() + reach);
        super.travel();
    }

    /** Inside a block at (x, z), he is pushed 0.1 toward its nearest side that opens onto a free block. */
    private void method_30673(double x, double z) {
        class_2338 pos = new class_2338(class_3532.method_15357(x), class_3532.method_15357(method_23318() + 0.5), class_3532.method_15357(z));
        if (!method_73183().method_8320(pos).blocksMovement()) return;
        double[] distance = {x - pos.method_10263(), pos.method_10263() + 1 - x, z - pos.method_10260(), pos.method_10260() + 1 - z};
        int[][] step = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        int best = -1;
        for (int side = 0; side < 4; side++)
            if (!method_73183().method_8320(new class_2338(pos.method_10263() + step[side][0], pos.method_10264(), pos.method_10260() + step[side][1])).blocksMovement()
                    && (best < 0 || distance[side] < distance[best])) best = side;
        if (best < 0) return;
        class_243 v = method_18798();
        method_18800(step[best][0] == 0 ? v.field_1352 : 0.1 * step[best][0], v.field_1351, step[best][1] == 0 ? v.field_1350 : 0.1 * step[best][1]);
    }
}
