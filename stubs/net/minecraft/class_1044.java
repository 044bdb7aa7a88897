// Stand-in for Minecraft's AbstractTexture (class_1044).
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

public abstract class class_1044 implements AutoCloseable {
    public class_12137 method_75484() { return RenderSystem.getSamplerCache().method_75297(FilterMode.NEAREST); }

    /**
     * This stub's close does nothing, while Minecraft's closes the texture's GPU texture.
     */
    @Override
    public void close() {}
}
