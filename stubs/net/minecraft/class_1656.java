// Stand-in for Minecraft's PlayerAbilities (class_1656).
package net.minecraft;

public class class_1656 {
    public boolean field_7480, field_7479, field_7478, field_7477, field_7476 = true;
    private float flySpeed = 0.05f, walkSpeed = 0.1f;

    public float method_7252() { return flySpeed; }

    public void method_7248(float speed) { flySpeed = speed; }

    public float method_7253() { return walkSpeed; }

    public void method_7250(float speed) { walkSpeed = speed; }
}
