// Stand-in for Minecraft's GameOptions (class_315): the options and key bindings the mod reads.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    public boolean field_1842;
    public final class_304 field_1907 = new class_304("key.playerlist", class_3675.class_307.field_1668, GLFW.GLFW_KEY_TAB,
            class_304.class_11900.method_74698(class_2960.method_60656("multiplayer")));
    public final class_304 togglePerspective = new class_304("key.togglePerspective", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F5,
            class_304.class_11900.method_74698(class_2960.method_60656("misc")));
}
