// Stand-in for Minecraft's ArmedEntityRenderState (class_10426): per-arm use progress and the main arm's item.
package net.minecraft;

public class class_10426 extends class_10042 {
    public float leftArmProgress, rightArmProgress;
    public final class_10444 rightHandItem = new class_10444();
    public class_1799 rightHandStack = class_1799.field_8037;

    public float method_75468(class_1306 arm) { return arm == class_1306.field_6182 ? leftArmProgress : rightArmProgress; }
}
