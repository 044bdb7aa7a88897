// Stand-in for Minecraft's CollisionView (class_1941).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_1941 extends class_1922 {
    /** Whether no block that stops movement overlaps the box. */
    default boolean method_8587(class_1297 entity, class_238 box) { return blocking(box).isEmpty(); }

    /** The positions of the blocks that stop movement and overlap the box. */
    default List<class_2338> blocking(class_238 box) {
        List<class_2338> found = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10094(class_3532.method_15357(box.field_1323), class_3532.method_15357(box.field_1322),
                class_3532.method_15357(box.field_1321), class_3532.method_15357(box.field_1320 - 1.0E-7),
                class_3532.method_15357(box.field_1325 - 1.0E-7), class_3532.method_15357(box.field_1324 - 1.0E-7)))
            if (method_8320(pos).blocksMovement()) found.add(pos);
        return found;
    }
}
