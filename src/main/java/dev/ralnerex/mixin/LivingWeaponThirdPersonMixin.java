/*
 * Replaces class_989.method_4192 for stacks that DoomWeapons.from maps to PLASMA or CHAINGUN. The
 * parent model's method_2803 first adjusts the matrices for the arm, a fixed offset follows, and
 * WeaponPresentation.renderCarried draws the weapon before the original body is cancelled. Any
 * other stack, including one with no weapon, takes the original path.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.DoomWeapons;
import dev.ralnerex.client.WeaponPresentation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10426;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_3881;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_583;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extending class_3887 with the target's type arguments makes method_17165 callable from the hook.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public abstract class LivingWeaponThirdPersonMixin
        extends class_3887<class_10426, class_583<class_10426>> {
    /**
     * Present only so the class compiles against its superclass; mixin classes are not
     * constructed.
     */
    protected LivingWeaponThirdPersonMixin(class_3883<class_10426,
                                           class_583<class_10426>> context) {
        super(context);
    }

    @Inject(method = "method_4192", at = @At("HEAD"), cancellable = true)
    private void ralnerex$creature(class_10426 state, class_10444 item, class_1799 stack,
                                       class_1306 arm, class_4587 matrices, class_11659 queue,
                                       int light, CallbackInfo ci) {
        DoomWeapons.Weapon weapon = DoomWeapons.from(stack);
        if (weapon != DoomWeapons.Weapon.PLASMA && weapon != DoomWeapons.Weapon.CHAINGUN) return;
        // Paired with method_22909 just before cancel, so the matrix changes made between the two
        // calls stay within this path.
        matrices.method_22903();
        ((class_3881) method_17165()).method_2803(state, arm, matrices);
        // The values (0.0, 0.66, -0.1) are applied after method_2803, so they build on the arm's
        // transform and are not absolute.
        matrices.method_22904(0.0, 0.66, -0.1);
        // The boolean argument is whether method_75468(arm) on the render state is above zero.
        WeaponPresentation.renderCarried(weapon, state.field_53328,
                state.method_75468(arm) > 0.0f, matrices, queue, light);
        matrices.method_22909();
        ci.cancel();
    }
}
