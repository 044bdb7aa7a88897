// Stand-in for Minecraft's ParticleTypes (class_2398): the particles the mod spawns.
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11203 = new class_2400(), field_11205 = new class_2400(), field_11207 = new class_2400(),
            field_11214 = new class_2400(), field_11220 = new class_2400(), field_11227 = new class_2400(), field_11236 = new class_2400(),
            field_11240 = new class_2400(), field_11251 = new class_2400(), field_29644 = new class_2400();

    private class_2398() {}
}
