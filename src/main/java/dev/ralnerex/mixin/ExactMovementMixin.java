/*
 * Routes two class_1297 methods through ExactGeometry whenever get returns a map for the entity's
 * method_73183 value. In that case method_17835 returns ExactGeometry.move(self, movement) in
 * place of its own result, and method_5757 returns false. With no map, both methods run unchanged.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.ExactGeometry;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class ExactMovementMixin {
    @Inject(method = "method_17835", at = @At("HEAD"), cancellable = true)
    private void originalGeometry(class_243 movement, CallbackInfoReturnable<class_243> ci) {
        class_1297 self = (class_1297) (Object) this;
        // The null test is the only switch here. A non-null map skips the whole original method
        // and leaves move to produce the returned vector.
        if (ExactGeometry.get(self.method_73183()) != null)
            ci.setReturnValue(ExactGeometry.move(self, movement));
    }

    // Entities in an exact map are never treated as stuck inside a block.
    @Inject(method = "method_5757", at = @At("HEAD"), cancellable = true)
    private void noProxySuffocation(CallbackInfoReturnable<Boolean> ci) {
        if (ExactGeometry.get(((class_1297) (Object) this).method_73183()) != null)
            ci.setReturnValue(false);
    }
}
