// Stand-in for Minecraft's RenderSetup (class_12247) and its builder (class_12248): only the texture is kept.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.function.Supplier;

public final class class_12247 {
    final class_2960 texture;

    private class_12247(class_2960 texture) { this.texture = texture; }

    /**
     * The pipeline is ignored here.
     */
    public static class_12248 method_75927(RenderPipeline pipeline) { return new class_12248(); }

    public static final class class_12248 {
        private class_2960 texture;

        public class_12248 method_76560(String sampler, class_2960 texture, Supplier<class_12137> samplers) {
            this.texture = texture;
            return this;
        }
        /**
         * The size is ignored here.
         */
        public class_12248 method_75929(int size) { return this; }
        public class_12247 method_75938() { return new class_12247(texture); }
    }
}
