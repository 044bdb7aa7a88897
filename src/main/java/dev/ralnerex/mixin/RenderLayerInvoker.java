/*
 * Gives callers a static route to class_1921.method_75940, which takes a name and a class_12247
 * setup and returns a class_1921.
 */
package dev.ralnerex.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12247;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_1921.class)
public interface RenderLayerInvoker {
    @Invoker("method_75940")
    static class_1921 originalMapLayer(String name, class_12247 setup) {
        // Mixin replaces this body with the call to the target, so the throw is reached only if
        // the invoker was never applied.
        throw new AssertionError();
    }
}
