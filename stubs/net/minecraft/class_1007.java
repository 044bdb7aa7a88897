// Stand-in for Minecraft's PlayerEntityRenderer (class_1007): arm drawing does nothing.
package net.minecraft;

public class class_1007<T> {
    public void method_4220(class_4587 matrices, class_11659 queue, int light, class_2960 skinTexture, boolean sleeveVisible) {}

    public void method_4221(class_4587 matrices, class_11659 queue, int light, class_2960 skinTexture, boolean sleeveVisible) {}
}
