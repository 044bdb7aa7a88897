// Stand-in for Minecraft's ChickenEntityRenderState (class_10009).
package net.minecraft;

public class class_10009 extends class_10042 {
    public float field_53301;
    public float field_53302;
}
