// Stand-in for Minecraft's GuardianEntityModel (class_570).
package net.minecraft;

public class class_570 extends class_583<class_10031> {
    public class_570(class_630 root) {}

    public static class_5607 method_32002() { return new class_5607(); }
}
