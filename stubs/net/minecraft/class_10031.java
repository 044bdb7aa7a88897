// Stand-in for Minecraft's GuardianEntityRenderState (class_10031).
package net.minecraft;

public class class_10031 extends class_10042 {
    public float field_53390;
    public float field_53391;
}
