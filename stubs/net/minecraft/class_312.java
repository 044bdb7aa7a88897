// Stand-in for Minecraft's Mouse (class_312): the cursor position in scaled screen units and its lock.
package net.minecraft;

public class class_312 {
    public double x, y;
    public boolean locked;

    public void method_1610() { locked = false; }
}
