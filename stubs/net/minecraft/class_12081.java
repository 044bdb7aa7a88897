// Stand-in for Minecraft's AssetInfo.TextureAsset (class_12081): a texture's path.
package net.minecraft;

@FunctionalInterface
public interface class_12081 {
    class_2960 comp_3627();
}
