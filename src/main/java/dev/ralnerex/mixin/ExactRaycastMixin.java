/*
 * Makes class_1922.method_17742 answer from ExactGeometry.raycast when the instance is a
 * class_1937 with an exact map. The two positions are read from the class_3959 context with
 * method_17750 and method_17747. Otherwise the original method runs.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.ExactGeometry;
import dev.ralnerex.ExactMap;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1922.class)
public interface ExactRaycastMixin {
    // Raycasts in an exact map use the map's own geometry.
    @Inject(method = "method_17742", at = @At("HEAD"), cancellable = true)
    private void originalRaycast(class_3959 context, CallbackInfoReturnable<class_3965> ci) {
        // Implementors of class_1922 that are not class_1937 return here and keep the original
        // result.
        if (!((Object) this instanceof class_1937 world)) return;
        ExactMap map = ExactGeometry.get(world);
        if (map != null) ci.setReturnValue(ExactGeometry.raycast(
                map, context.method_17750(), context.method_17747()));
    }
}
