// Stand-in for Minecraft's ItemRenderState (class_10444): whether there is an item to draw; drawing does nothing.
package net.minecraft;

public class class_10444 {
    boolean empty = true;

    public boolean method_65606() { return empty; }

    public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) {}
}
