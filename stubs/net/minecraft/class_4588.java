// Stand-in for Minecraft's VertexConsumer (class_4588): accepts vertices and drops them.
package net.minecraft;

import org.joml.Vector3f;

/**
 * Every method has a default that drops its data, unlike Minecraft, which writes vertices.
 */
public interface class_4588 {
    default class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) { return this; }
    default class_4588 method_61032(class_4587.class_4665 pose, Vector3f position) { return this; }
    default class_4588 method_39415(int argb) { return this; }
    default class_4588 method_22913(float u, float v) { return this; }
    default class_4588 method_22922(int overlay) { return this; }
    default class_4588 method_60803(int light) { return this; }
    default class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) { return this; }
    default class_4588 method_61959(class_4587.class_4665 pose, Vector3f normal) { return this; }
}
