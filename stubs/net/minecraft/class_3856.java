// Stand-in for Minecraft's FlyingItemEntity (class_3856): a projectile shown as an item.
package net.minecraft;

public interface class_3856 {
    class_1799 method_7495();
}
