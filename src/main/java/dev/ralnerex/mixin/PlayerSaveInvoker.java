/*
 * Exposes class_3324.method_14577, so other code can call it with a class_3222 by casting a
 * class_3324 instance to this interface.
 */
package dev.ralnerex.mixin;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_3324.class)
public interface PlayerSaveInvoker {
    @Invoker("method_14577")
    void ralnerex$savePlayerData(class_3222 player);
}
