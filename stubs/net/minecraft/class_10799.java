// Stand-in for Minecraft's RenderPipelines (class_10799).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    /**
     * Built with no settings, unlike the game's.
     */
    public static final RenderPipeline field_56883 = RenderPipeline.builder().build();

    private class_10799() {}
}
