/*
 * Lets DoomStartupClient skip the step in class_7196.method_41898. When the call is not customized
 * and allowExperimental accepts the session value read with class_5218.field_24188, the proceed
 * callback runs at once and the original body is cancelled.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.client.DoomStartupClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_32;
import net.minecraft.class_5218;
import net.minecraft.class_7196;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_7196.class)
public abstract class DoomStartupLoaderMixin {
    @Inject(method = "method_41898", at = @At("HEAD"), cancellable = true)
    private void ralnerex$ownedExperimentalPrompt(class_32.class_5143 session, boolean customized,
                                                     Runnable proceed, Runnable cancel, CallbackInfo ci) {
        // If either condition holds, the hook returns early and the original method decides as
        // usual.
        if (customized || !DoomStartupClient.allowExperimental(
                session.method_27010(class_5218.field_24188))) return;
        // Cancelling before proceed.run() keeps the original body from also running, so this path
        // calls proceed once and never calls cancel.
        ci.cancel();
        proceed.run();
    }
}
