// Stand-in for Minecraft's RenderSetup (class_12247) and its builder (class_12248).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.function.Supplier;

public final class class_12247 {
    private class_12247() {}

    public static class_12248 method_75927(RenderPipeline pipeline) { return new class_12248(); }

    public static final class class_12248 {
        public class_12248 method_76560(String sampler, class_2960 texture, Supplier<class_12137> samplers) { return this; }
        public class_12248 method_75929(int size) { return this; }
        public class_12247 method_75938() { return new class_12247(); }
    }
}
