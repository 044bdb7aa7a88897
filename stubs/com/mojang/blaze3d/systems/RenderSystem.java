// Stand-in for blaze3d's RenderSystem: only the sampler cache.
package com.mojang.blaze3d.systems;

import net.minecraft.class_12136;

public final class RenderSystem {
    private static final class_12136 SAMPLERS = new class_12136();

    private RenderSystem() {}

    public static class_12136 getSamplerCache() { return SAMPLERS; }
}
