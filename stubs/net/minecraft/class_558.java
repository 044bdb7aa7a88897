// Stand-in for Minecraft's ChickenEntityModel (class_558).
package net.minecraft;

public class class_558 extends class_583<class_10009> {
    public class_558(class_630 root) {}

    public static class_5607 method_31988() { return new class_5607(); }
}
