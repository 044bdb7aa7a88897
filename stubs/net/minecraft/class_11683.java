// Stand-in for Minecraft's ModelCommandRenderer (class_11683), holding the crumbling overlay type (class_11792).
package net.minecraft;

public class class_11683 {
    public static final class class_11792 {}
}
