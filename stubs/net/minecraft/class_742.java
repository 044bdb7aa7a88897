// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player as the client sees it, with its skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    private static final class_8685 DEFAULT_SKIN = new class_8685(() -> class_2960.method_60656("textures/entity/player/wide/steve.png"));

    protected class_742(class_638 world, GameProfile profile) { super(world, profile); }

    public class_8685 method_52814() { return DEFAULT_SKIN; }
}
