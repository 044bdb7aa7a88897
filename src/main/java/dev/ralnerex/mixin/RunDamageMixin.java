/*
 * Rescales the damage amount passed to class_3222.method_64397 for players whom RalneRex.SESSIONS
 * ties to a DoomRun. The factor is run.combat.incoming(). When the source's method_5529 is a
 * DoomMonsterEntity, it is further multiplied by RunMode.enemyDamage and combat.enemyPower(). The
 * result is capped at one million.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.DoomMonsterEntity;
import dev.ralnerex.DoomRun;
import dev.ralnerex.RalneRex;
import dev.ralnerex.RunMode;

import net.minecraft.class_1282;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_3222.class)
public abstract class RunDamageMixin {
    // Scales damage taken during a run; hits from run monsters also get the
    // mode's enemy damage and enemy power factors.
    @ModifyVariable(method = "method_64397", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float ralnerex$runDamage(float amount, class_3218 world, class_1282 source, float original) {
        class_3222 player = (class_3222) (Object) this;
        DoomRun run = RalneRex.SESSIONS.forPlayer(player);
        if (run == null) return amount;
        double scale = run.combat.incoming();
        // Only ENDLESS mode passes the run's loop to enemyDamage; every other mode passes 1.
        if (source.method_5529() instanceof DoomMonsterEntity) scale *=
                RunMode.enemyDamage(run.mode() == RunMode.ENDLESS ? run.loop() : 1)
                        * run.combat.enemyPower();
        // The product is computed in double and capped before narrowing to float. For example, 4.0
        // with scale 1.5 returns 6.0, while any product above 1,000,000 returns exactly 1,000,000.
        return (float) Math.min(1_000_000.0, amount * scale);
    }
}
