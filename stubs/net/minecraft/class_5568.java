// Stand-in for Minecraft's EntityLike (class_5568).
package net.minecraft;

public interface class_5568 {
    class_238 method_5829();
}
