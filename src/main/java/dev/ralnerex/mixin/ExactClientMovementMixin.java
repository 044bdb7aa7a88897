/*
 * Cancels class_746.method_30673 at its head whenever ExactGeometry.get finds a map for the
 * player's method_73183 value, so the body runs only when no exact map is loaded there.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.ExactGeometry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class ExactClientMovementMixin {
    // The vanilla client push-out is skipped while an exact map is loaded.
    @Inject(method = "method_30673", at = @At("HEAD"), cancellable = true)
    private void skipProxyPushOut(double x, double z, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class does not extend class_746,
        // although at runtime this is the class_746 instance.
        if (ExactGeometry.get(((class_746) (Object) this).method_73183()) != null) ci.cancel();
    }
}
