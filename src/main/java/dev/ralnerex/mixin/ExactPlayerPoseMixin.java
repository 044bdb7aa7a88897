/*
 * Adds exact-map handling to class_1657 in two hooks. method_52558 answers from
 * ExactGeometry.spaceEmpty on the box for the requested pose. method_5773 keeps a per-player flag
 * in step with whether a map is loaded and calls method_18382 once each time that flag changes.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.ExactGeometry;
import dev.ralnerex.ExactMap;

import net.minecraft.class_1657;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class ExactPlayerPoseMixin {
    /**
     * Added to every class_1657 instance and starting false, so a player first ticked inside an
     * exact map sees a change on its first method_5773 call.
     */
    @Unique
    private boolean ralnerex$exactDimensions;

    // Whether a pose fits is checked against the exact map geometry.
    @Inject(method = "method_52558", at = @At("HEAD"), cancellable = true)
    private void originalPoseSpace(class_4050 pose, CallbackInfoReturnable<Boolean> ci) {
        class_1657 player = (class_1657) (Object) this;
        ExactMap map = ExactGeometry.get(player.method_73183());
        if (map == null) return;
        // The box from method_18377(pose) is moved to method_73189 and passed through method_1011
        // with 1.0E-7 before the emptiness test. The result replaces the original answer whenever
        // a map exists.
        ci.setReturnValue(ExactGeometry.spaceEmpty(map,
                player.method_18377(pose).method_30757(player.method_73189()).method_1011(1.0E-7)));
    }

    // Recalculates the player's dimensions when entering or leaving an exact map.
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void refreshMapDimensions(CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        boolean active = ExactGeometry.get(player.method_73183()) != null;
        // Comparing with the stored flag makes method_18382 run only on the tick the state flips.
        // For example, entering a map turns false into true and calls it once, and each later tick
        // in the map calls it no more.
        if (active != ralnerex$exactDimensions) {
            ralnerex$exactDimensions = active;
            player.method_18382();
        }
    }
}
