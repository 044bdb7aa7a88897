// Stand-in for Minecraft's Entity (class_1297): position, velocity (moved by each tick through the game's
// move, each block that stops movement a full cube), pose and box from its dimensions, rotation, tags,
// fire, removal and age, in a world.
package net.minecraft;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public abstract class class_1297 implements class_5568, class_10599, class_1275 {
    public final class_5819 field_5974 = new Random()::nextInt;
    public boolean field_5976, field_5992;
    public int field_6008, field_6012;
    public final class_2945 field_6011;
    private final class_1299<?> type;
    class_1937 world;
    UUID uuid = UUID.randomUUID();
    private class_243 pos = class_243.field_1353, velocity = class_243.field_1353;
    private class_4048 dimensions;
    private class_4050 pose = class_4050.field_18076;
    private class_238 box;
    private float yaw, pitch;
    private boolean onGround, noGravity;
    boolean invulnerable;
    private int fireTicks;
    private final Set<String> tags = new HashSet<>();
    private class_5529 removal;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        dimensions = type.dimensions;
        class_2945.class_9222 builder = new class_2945.class_9222();
        method_5693(builder);
        field_6011 = builder.build();
        method_33574(class_243.field_1353);
    }

    protected void method_5693(class_2945.class_9222 builder) {}

    /**
     * Minecraft's base entity tick neither moves the entity nor applies gravity, but this stub
     * does both through travel.
     */
    public void method_5773() {
        if (fireTicks > 0) fireTicks--;
        travel();
    }

    /** Moves by the velocity, then gravity (none unless the entity has some) pulls on it. */
    void travel() {
        move(velocity);
        if (!noGravity) velocity = velocity.method_1031(0, -method_7490(), 0);
    }

    /** The game's move: collisions cut the movement (method_17835), and the velocity loses what they stopped. */
    void move(class_243 movement) {
        // Minecraft's move also tries to step up by the step height, but no step-up is tried here.
        class_243 moved = method_17835(movement);
        boolean stoppedX = Math.abs(moved.field_1352 - movement.field_1352) >= 1.0E-5, stoppedZ = Math.abs(moved.field_1350 - movement.field_1350) >= 1.0E-5;
        field_5976 = stoppedX || stoppedZ;
        field_5992 = Math.abs(moved.field_1351 - movement.field_1351) >= 1.0E-5;
        onGround = field_5992 && movement.field_1351 < 0;
        method_33574(pos.method_1019(moved));
        velocity = new class_243(stoppedX ? 0 : velocity.field_1352, field_5992 ? 0 : velocity.field_1351, stoppedZ ? 0 : velocity.field_1350);
    }

    /** The game's block collisions, each block that stops movement a full cube: the movement is cut on Y, then X, then Z, where the box would touch one. */
    private class_243 method_17835(class_243 movement) {
        double[] move = {movement.field_1352, movement.field_1351, movement.field_1350};
        class_238 moved = box;
        // Minecraft resolves Z before X when the Z movement is larger, but this stub always takes
        // X before Z.
        for (int axis : new int[] {1, 0, 2}) {
            double[] low = {moved.field_1323, moved.field_1322, moved.field_1321}, high = {moved.field_1320, moved.field_1325, moved.field_1324}, step = new double[3];
            step[axis] = move[axis];
            for (class_2338 cell : world.blocking(moved.method_1012(step[0], step[1], step[2]))) {
                double side = new double[] {cell.method_10263(), cell.method_10264(), cell.method_10260()}[axis];
                if (move[axis] < 0 && side + 1 <= low[axis] + 1.0E-7) move[axis] = Math.max(move[axis], side + 1 - low[axis]);
                else if (move[axis] > 0 && side >= high[axis] - 1.0E-7) move[axis] = Math.min(move[axis], side - high[axis]);
            }
            step[axis] = move[axis];
            moved = moved.method_989(step[0], step[1], step[2]);
        }
        return new class_243(move[0], move[1], move[2]);
    }

    /**
     * Minecraft tests a small box around the eyes against blocks that suffocate, but this stub
     * checks only the block at the eye point, by whether it blocks movement.
     */
    public boolean method_5757() { return world.method_8320(class_2338.method_49638(method_33571())).blocksMovement(); }

    protected double method_7490() { return 0.0; }

    public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; }

    public boolean method_5659(class_1927 explosion) { return false; }

    public class_1299<?> method_5864() { return type; }

    @Override
    public UUID method_5667() { return uuid; }

    @Override
    public class_2561 method_5477() { return type.method_5897(); }

    public class_1937 method_73183() { return world; }

    public class_8109 method_48923() { return world.method_48963(); }

    public class_243 method_73189() { return pos; }

    public double method_23317() { return pos.field_1352; }

    public double method_23318() { return pos.field_1351; }

    public double method_23321() { return pos.field_1350; }

    public double method_23320() { return pos.field_1351 + dimensions.comp_2187(); }

    public class_243 method_33571() { return new class_243(pos.field_1352, method_23320(), pos.field_1350); }

    public void method_33574(class_243 position) {
        pos = position;
        box = dimensions.method_30757(position);
    }

    public void method_5814(double x, double y, double z) { method_33574(new class_243(x, y, z)); }

    public void method_5859(double x, double y, double z) { method_5814(x, y, z); }

    /** Moves the entity, into another world too. */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch, boolean resetCamera) {
        if (world != this.world && !world.add(this)) return false;
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        return true;
    }

    @Override
    public class_238 method_5829() { return box; }

    public class_4048 method_18377(class_4050 pose) { return type.dimensions; }

    public class_4050 method_18376() { return pose; }

    public void method_18380(class_4050 pose) { this.pose = pose; }

    public void method_18382() {
        dimensions = method_18377(pose);
        method_33574(pos);
    }

    public float method_17681() { return dimensions.comp_2185(); }

    public float method_17682() { return dimensions.comp_2186(); }

    public class_243 method_18798() { return velocity; }

    public void method_18799(class_243 velocity) { this.velocity = velocity; }

    public void method_18800(double x, double y, double z) { method_18799(new class_243(x, y, z)); }

    public void method_5762(double x, double y, double z) { method_18799(velocity.method_1031(x, y, z)); }

    public double method_5707(class_243 point) { return pos.method_1025(point); }

    public double method_5858(class_1297 other) { return pos.method_1025(other.pos); }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public void method_36457(float pitch) { this.pitch = pitch; }

    /** Only living entities have a body and a head turned apart from the entity. */
    public void method_5636(float bodyYaw) {}

    public void method_5847(float headYaw) {}

    /**
     * This stub ignores tickDelta, while Minecraft interpolates from the last tick's pitch and
     * yaw.
     */
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch), y = Math.toRadians(-yaw);
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public boolean method_24828() { return onGround; }

    public float method_49476() { return 0; }

    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    public int method_20802() { return fireTicks; }

    public void method_20803(int ticks) { fireTicks = ticks; }

    public Set<String> method_5752() { return tags; }

    public boolean method_5780(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public boolean method_5738(String tag) { return tags.remove(tag); }

    public boolean method_5805() { return removal == null; }

    @Override
    public boolean method_31481() { return removal != null; }

    public void method_5650(class_5529 reason) { if (removal == null) removal = reason; }

    public void method_31472() { method_5650(class_5529.DISCARDED); }

    /** Sounds are not played. */
    public void method_5783(class_3414 sound, float volume, float pitch) {}

    public enum class_5529 { field_26998, DISCARDED, UNLOADED_WITH_PLAYER }
}
