/*
 * Hooks class_329 in three ways. While DoomHud.active() returns true, seven of its methods stop
 * before their bodies run. The method_55802 step is also dropped, but only when the current screen
 * is one of the run's pause, augment or mode screens. DoomHud.render is called after method_1753
 * finishes, whether or not a run is active, so any gating of what it draws lies inside
 * DoomHud.render.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.client.DoomAugmentScreen;
import dev.ralnerex.client.DoomHud;
import dev.ralnerex.client.DoomModeScreen;
import dev.ralnerex.client.DoomPauseScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class DoomHudMixin {
    /**
     * Each listed method is cancelled at its head, so none of its body runs while DoomHud.active()
     * is true. When it is false, they all run unchanged.
     */
    @Inject(method = {"method_55805", "method_1736", "method_70837", "method_55800", "method_1749", "method_1765", "method_55804"},
            at = @At("HEAD"), cancellable = true)
    private void originalInterface(CallbackInfo ci) { if (DoomHud.active()) ci.cancel(); }

    // The run's own menus draw without the vanilla menu background.
    @Inject(method = "method_55802", at = @At("HEAD"), cancellable = true)
    private void clearMenuBackground(CallbackInfo ci) {
        // The current screen is read from the client instance on every call. A null screen matches
        // none of the instanceof checks, so in that case method_55802 runs as usual.
        class_437 screen = class_310.method_1551().field_1755;
        if (DoomHud.active() && (screen instanceof DoomPauseScreen || screen instanceof DoomAugmentScreen
                || screen instanceof DoomModeScreen)) ci.cancel();
    }

    /**
     * Injected at TAIL, so the call comes after everything in method_1753 has run and cannot stop
     * it.
     */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void originalStatusBar(class_332 context, class_9779 ticks, CallbackInfo ci) {
        DoomHud.render(context);
    }
}
