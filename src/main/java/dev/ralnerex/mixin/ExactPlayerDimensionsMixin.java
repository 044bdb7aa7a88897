/*
 * Changes the result of class_11890.method_55694 for players. When the instance is a class_1657,
 * the pose is class_4050.field_18076 and ExactGeometry has a map for it, the returned class_4048
 * is rebuilt. Its second and third values become 1.75 and 1.28125, and the first, fourth and fifth
 * are kept from the original result.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.ExactGeometry;

import net.minecraft.class_11890;
import net.minecraft.class_1657;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_11890.class)
public abstract class ExactPlayerDimensionsMixin {
    // Standing players in an exact map get a fixed height and eye height.
    @Inject(method = "method_55694", at = @At("RETURN"), cancellable = true)
    private void originalStandingHeight(class_4050 pose, CallbackInfoReturnable<class_4048> ci) {
        // The mixin targets class_11890, so this pattern test keeps every non-player instance on
        // the original result.
        if (!((Object) this instanceof class_1657 player)) return;
        if (pose != class_4050.field_18076 || ExactGeometry.get(player.method_73183()) == null) return;
        // Because the hook runs at RETURN, the original value has already been computed, and the
        // fields not replaced are copied from it.
        class_4048 vanilla = ci.getReturnValue();
        ci.setReturnValue(new class_4048(vanilla.comp_2185(), 1.75f, 1.28125f,
                vanilla.comp_2188(), vanilla.comp_2189()));
    }
}
