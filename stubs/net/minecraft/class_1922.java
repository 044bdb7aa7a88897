// Stand-in for Minecraft's BlockView (class_1922): block states by position, and rays through them.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    /** Walks the blocks the segment crosses and stops at the first one that blocks movement. */
    default class_3965 method_17742(class_3959 context) {
        class_243 a = context.method_17750(), b = context.method_17747(), d = b.method_1020(a);
        int x = class_3532.method_15357(a.field_1352), y = class_3532.method_15357(a.field_1351), z = class_3532.method_15357(a.field_1350);
        int sx = (int) Math.signum(d.field_1352), sy = (int) Math.signum(d.field_1351), sz = (int) Math.signum(d.field_1350);
        double dx = Math.abs(1 / d.field_1352), dy = Math.abs(1 / d.field_1351), dz = Math.abs(1 / d.field_1350);
        double tx = sx == 0 ? Double.POSITIVE_INFINITY : (sx > 0 ? x + 1 - a.field_1352 : a.field_1352 - x) * dx;
        double ty = sy == 0 ? Double.POSITIVE_INFINITY : (sy > 0 ? y + 1 - a.field_1351 : a.field_1351 - y) * dy;
        double tz = sz == 0 ? Double.POSITIVE_INFINITY : (sz > 0 ? z + 1 - a.field_1350 : a.field_1350 - z) * dz;
        double t = 0;
        class_2350 side = null;
        while (t <= 1) {
            class_2338 pos = new class_2338(x, y, z);
            // The context's shape and fluid settings are ignored: any block that blocks movement
            // is hit as a full cube, where the game tests the block's own shape.
            if (method_8320(pos).blocksMovement())
                return new class_3965(a.method_1019(d.method_1021(t)), side == null ? class_2350.method_10142(-d.field_1352, -d.field_1351, -d.field_1350) : side, pos, side == null);
            if (tx <= ty && tx <= tz) {
                t = tx; tx += dx; x += sx; side = sx > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (ty <= tz) {
                t = ty; ty += dy; y += sy; side = sy > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tz; tz += dz; z += sz; side = sz > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
        }
        return class_3965.method_17778(b, class_2350.method_10142(d.field_1352, d.field_1351, d.field_1350), class_2338.method_49638(b));
    }
}
