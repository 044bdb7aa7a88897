// Stand-in for blaze3d's RenderPipeline: a shader/state description; the stand-in keeps none of it.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_10789;
import net.minecraft.class_2960;

public class RenderPipeline {
    public static Builder builder(Snippet... snippets) { return new Builder(); }

    public static final class Snippet {}

    /**
     * Every setter ignores its argument and build returns an empty pipeline, unlike blaze3d, whose
     * builder keeps each setting.
     */
    public static final class Builder {
        public Builder withLocation(class_2960 location) { return this; }
        public Builder withVertexShader(String shader) { return this; }
        public Builder withFragmentShader(String shader) { return this; }
        public Builder withUniform(String name, class_10789 type) { return this; }
        public Builder withSampler(String name) { return this; }
        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) { return this; }
        public Builder withCull(boolean cull) { return this; }
        public Builder withDepthWrite(boolean write) { return this; }
        public Builder withDepthTestFunction(DepthTestFunction function) { return this; }
        public RenderPipeline build() { return new RenderPipeline(); }
    }
}
