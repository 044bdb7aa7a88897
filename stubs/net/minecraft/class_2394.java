// Stand-in for Minecraft's ParticleEffect (class_2394); particles are not shown.
package net.minecraft;

public interface class_2394 {}
