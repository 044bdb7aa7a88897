// Stand-in for Minecraft's ArmedEntityRenderState (class_10426): per-arm use progress.
package net.minecraft;

public class class_10426 extends class_10042 {
    public float leftArmProgress, rightArmProgress;

    public float method_75468(class_1306 arm) { return arm == class_1306.field_6182 ? leftArmProgress : rightArmProgress; }
}
