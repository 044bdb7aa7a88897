/*
 * In class_3244.method_20630, when the view is a class_1937 with an exact map, the entity's
 * current box is shifted by the offset from its current coordinates to the given x, y and z. The
 * method then returns the negation of spaceEmpty on that shifted box. Other views, or worlds with
 * no map, leave the decision to the original method.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.ExactGeometry;
import dev.ralnerex.ExactMap;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_3244;
import net.minecraft.class_4538;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3244.class)
public abstract class ExactPlayerValidationMixin {
    // In exact maps the moved player box is checked against the map geometry
    // instead of the vanilla collision shapes.
    @Inject(method = "method_20630", at = @At("HEAD"), cancellable = true)
    private void validateOriginalGeometry(class_4538 view, class_1297 entity, class_238 box,
                                         double x, double y, double z,
                                         CallbackInfoReturnable<Boolean> ci) {
        // The class_4538 view need not be a class_1937, and only a class_1937 can be passed to
        // ExactGeometry.get.
        if (!((Object) view instanceof class_1937 world)) return;
        ExactMap map = ExactGeometry.get(world);
        if (map == null) return;

        // Each offset is the target coordinate minus the current one. For example, an entity at x
        // 10.0 with x 10.5 passed gives dx 0.5, so the box is shifted 0.5 along x before the test.
        double dx = x - entity.method_23317();
        double dy = y - entity.method_23318();
        double dz = z - entity.method_23321();
        ci.setReturnValue(!ExactGeometry.spaceEmpty(map,
                entity.method_5829().method_989(dx, dy, dz)));
    }
}
