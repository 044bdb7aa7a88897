/*
 * Two hooks on class_759 hand weapon drawing to WeaponPresentation. method_3228 is cancelled for
 * stacks that DoomWeapons.from maps to a weapon accepted by WeaponPresentation.living, after
 * renderFirst has drawn it. method_3233 only adds applyRecoil to the matrices before the original
 * runs, and only for the two class_811 modes it checks. Stacks that map to no weapon pass both
 * hooks untouched.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.DoomWeapons;
import dev.ralnerex.client.WeaponPresentation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class LivingWeaponMixin {
    // Living weapons replace the vanilla first-person item rendering.
    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true)
    private void ralnerex$living(class_742 player, float tickDelta, float pitch, class_1268 hand,
                                     float swing, class_1799 stack, float equip,
                                     class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        DoomWeapons.Weapon weapon = DoomWeapons.from(stack);
        if (weapon == null || !WeaponPresentation.living(weapon)) return;
        // For hand field_5808 the side is method_6068 as is; for any other hand it is method_5928
        // of that value. left is true when the chosen side equals class_1306.field_6182.
        boolean left = (hand == class_1268.field_5808
                ? player.method_6068() : player.method_6068().method_5928()) == class_1306.field_6182;
        WeaponPresentation.renderFirst(player, weapon, tickDelta, equip, left, matrices, queue, light);
        // Cancelling after renderFirst means the original method draws nothing for this stack. A
        // weapon that living rejects keeps the original drawing.
        ci.cancel();
    }

    /**
     * Injected at HEAD without cancelling, so applyRecoil changes the matrices that the original
     * method then draws with.
     */
    @Inject(method = "method_3233", at = @At("HEAD"))
    private void ralnerex$recoil(class_1309 entity, class_1799 stack, class_811 mode,
                                     class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        DoomWeapons.Weapon w = DoomWeapons.from(stack);
        if (w != null && (mode == class_811.field_4322 || mode == class_811.field_4321))
            WeaponPresentation.applyRecoil(matrices, w);
    }
}
