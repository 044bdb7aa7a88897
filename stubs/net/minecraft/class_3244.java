// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): the player's connection. Packets go
// to the player's client (ServerPlayNetworking.clientSink); the on* methods are what the client's
// input does on the server.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class class_3244 extends class_8609 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        field_14140 = player;
        player.field_13987 = this;
    }

    @Override
    public void method_14364(class_2596<?> packet) { ServerPlayNetworking.clientSink.accept(field_14140, packet); }

    /** Whether the box moved to the position runs into a block the current box is clear of. */
    private boolean method_20630(class_4538 world, class_1297 entity, class_238 box, double x, double y, double z) {
        class_238 moved = entity.method_5829().method_989(x - entity.method_23317(), y - entity.method_23318(), z - entity.method_23321());
        return !world.method_8587(entity, moved.method_1011(1.0E-5)) && world.method_8587(entity, box.method_1011(1.0E-5));
    }

    /** Moves the player, unless that runs him into a block; returns whether he moved. */
    public boolean onPlayerMove(double x, double y, double z) {
        if (method_20630(field_14140.method_51469(), field_14140, field_14140.method_5829(), x, y, z)) return false;
        field_14140.method_5814(x, y, z);
        return true;
    }

    public void onLook(float yaw, float pitch) {
        field_14140.method_36456(yaw);
        field_14140.method_36457(Math.max(-90, Math.min(90, pitch)));
    }

    /** Selects a hotbar slot; an item in use from the old slot stops without being released. */
    public void onSelectSlot(int slot) {
        if (slot < 0 || slot > 8) return;
        if (slot != field_14140.method_31548().method_67532()) field_14140.clearActiveItem();
        field_14140.method_31548().method_61496(slot);
    }

    public void onClickSlot(int slot, int button, class_1713 action) {
        field_14140.field_7512.method_7593(slot, button, action, field_14140);
        field_14140.field_7512.method_7623();
    }

    public void onCloseScreen() { field_14140.method_7346(); }

    /** Uses the held item (its use may start a hold that ticks until released). */
    public class_1269 onUseItem() {
        class_1799 stack = field_14140.method_6047();
        return stack.method_7960() ? class_1269.field_5811 : stack.method_7909().method_7836(field_14140.method_51469(), field_14140, class_1268.field_5808);
    }

    public void onReleaseItem() { field_14140.method_6075(); }

    /** Uses the block the player aims at: UseBlockCallback decides; blocks here do nothing of their own. */
    public class_1269 onUseBlock(class_3965 hit) {
        return UseBlockCallback.EVENT.invoker().interact(field_14140, field_14140.method_51469(), class_1268.field_5808, hit);
    }

    public int onCommand(String command) {
        return field_14140.method_51469().method_8503().method_3734().method_44252(new class_2168(field_14140), command);
    }
}
