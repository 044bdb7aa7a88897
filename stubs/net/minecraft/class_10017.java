// Stand-in for Minecraft's EntityRenderState (class_10017): what an entity renderer draws from.
package net.minecraft;

public class class_10017 {
    public double field_53325;
    public double field_53327;
    public float field_53328;
    public boolean field_53333;
    public int field_61820;
    public int field_61821;
}
