/*
 * Changes how tagged class_1671 rockets behave. In method_24920, a rocket tagged both
 * ralnerex_player_projectile and nb_ricochet has its ricochet tag removed, its velocity and
 * position recomputed from the hit, and each nb_damage tag cut to 0.65 of its value, then the
 * original handler is skipped. method_7475 scales the damage argument of its two method_64397
 * calls by the nb_damage factor or by the run's multiplier.
 */
package dev.ralnerex.mixin;

import dev.ralnerex.DoomRun;
import dev.ralnerex.RalneRex;

import java.util.List;

import net.minecraft.class_1671;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1671.class)
public abstract class PlayerFireworkDamageMixin {
    @Inject(method = "method_24920", at = @At("HEAD"), cancellable = true)
    private void ralnerex$ricochet(class_3965 hit, CallbackInfo ci) {
        class_1671 rocket = (class_1671) (Object) this;
        if (!rocket.method_5752().contains("ralnerex_player_projectile")
                || !rocket.method_5752().contains("nb_ricochet")) return;
        // Removing the tag first means the next hit finds no nb_ricochet and falls through to the
        // original handler.
        rocket.method_5738("nb_ricochet");
        class_243 normal = class_243.method_24954(hit.method_17780().method_62675());
        class_243 velocity = rocket.method_18798();
        // The new velocity is built from the old velocity and the normal taken from the hit's
        // method_17780, using a factor of 2.0 on method_1026 of the two, and the result is then
        // scaled by 0.85.
        rocket.method_18799(velocity.method_1020(normal.method_1021(
                2.0 * velocity.method_1026(normal))).method_1021(0.85));
        // The rocket is placed at the hit's method_17784 plus 0.08 times the normal, rather than
        // exactly on the hit point.
        rocket.method_33574(hit.method_17784().method_1019(normal.method_1021(0.08)));
        // Iterating a copy keeps the loop from walking the same tag collection that it removes
        // from and adds to.
        for (String tag : List.copyOf(rocket.method_5752())) {
            if (!tag.startsWith("nb_damage:")) continue;
            try {
                // substring(10) drops the ten-character nb_damage: prefix. For example,
                // nb_damage:2.0 becomes nb_damage:1.3. A value that fails to parse throws before
                // the remove, so that tag stays as it was.
                float damage = Float.parseFloat(tag.substring(10));
                rocket.method_5738(tag);
                rocket.method_5780("nb_damage:" + (damage * 0.65f));
            } catch (NumberFormatException ignored) { }
        }
        // Cancelling means none of the original method_24920 body runs for a bounced rocket.
        ci.cancel();
    }

    // Player rockets in a run deal their tagged damage factor, or else the
    // run's player damage multiplier.
    @ModifyArg(method = "method_7475", require = 2, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1309;method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z"),
            index = 2)
    private float ralnerex$power(float damage) {
        class_1671 rocket = (class_1671) (Object) this;
        // Rockets without the player tag, or whose method_24921 is not a class_3222, keep the
        // unmodified damage.
        if (!rocket.method_5752().contains("ralnerex_player_projectile")
                || !(rocket.method_24921() instanceof class_3222 player)) return damage;
        DoomRun run = RalneRex.SESSIONS.forPlayer(player);
        if (run == null) return damage;
        // The first nb_damage tag in iteration order that parses wins, and it replaces the run
        // multiplier rather than stacking with it. For example, 5.0 with nb_damage:1.3 returns
        // 6.5. Tags that fail to parse are skipped.
        for (String tag : rocket.method_5752()) if (tag.startsWith("nb_damage:")) try {
            return damage * Float.parseFloat(tag.substring("nb_damage:".length()));
        } catch (NumberFormatException ignored) { }
        // Reached only for a run player's rocket with no parsable nb_damage tag.
        return damage * run.playerDamageMultiplier();
    }
}
