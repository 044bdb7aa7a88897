// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's own player and its connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        field_3944 = networkHandler;
    }

    /** Closing a container closes it on the server too, and shuts the screen. */
    @Override
    public void method_7346() {
        field_3944.toServer(class_3244::onCloseScreen);
        super.method_7346();
        class_310.method_1551().method_1507(null);
    }

    /** Pushing the player out of blocks is the game's physics, not rebuilt here. */
    private void method_30673(double x, double z) {}
}
