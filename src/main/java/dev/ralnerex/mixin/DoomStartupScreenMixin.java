/*
 * Passes every screen given to class_310.method_1507 through DoomStartupClient.filterScreen before
 * the method reads its argument. Whatever filterScreen returns is what the method then works with.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.client.DoomStartupClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class DoomStartupScreenMixin {
    @ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
    private class_437 ralnerex$filterStartupScreen(class_437 next) {
        return DoomStartupClient.filterScreen(next);
    }
}
