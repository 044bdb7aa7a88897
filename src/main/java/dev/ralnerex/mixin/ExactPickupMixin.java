/*
 * Replaces one class_1937.method_8587 call inside class_1542.method_5773. Entities carrying the
 * ralnerex_pickup tag get true when the world has an exact map, and every other case makes the
 * original call with the same arguments.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.ExactGeometry;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1937;
import net.minecraft.class_238;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_1542.class)
public abstract class ExactPickupMixin {
    /**
     * The tag is compared only by exact string, so an item must carry precisely this text to take
     * the skip.
     */
    private static final String RALNEREX_PICKUP_TAG = "ralnerex_pickup";

    // Tagged pickups skip the vanilla push-out in exact maps; other items keep
    // the vanilla behaviour.
    @Redirect(method = "method_5773", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1937;method_8587(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;)Z"))
    private boolean ralnerex$skipProxyPushOut(class_1937 world, class_1297 entity, class_238 box) {
        // The null check runs first, so method_5752 is never called on null. The map lookup runs
        // last, so it happens only for tagged entities.
        if (entity != null && entity.method_5752().contains(RALNEREX_PICKUP_TAG)
                && ExactGeometry.get(world) != null) return true;
        return world.method_8587(entity, box);
    }
}
