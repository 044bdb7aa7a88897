/*
 * Carries a weapon effect: a weapon number, a serial, start and end points, and a beam duration.
 * The codec writes and reads the fields in one fixed order.
 */
package dev.ralnerex;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Network payload describing a weapon effect. */
public record WeaponEffectPayload(
    int weapon, int serial, class_243 start, class_243 end, int beamTicks)
    implements class_8710 {
  /**
   * Registered under the namespace "ralnerex" with the path "weapon_effect"; method_56479 returns
   * this identifier.
   */
  public static final class_9154<WeaponEffectPayload> ID =
      new class_9154<>(class_2960.method_60655("ralnerex", "weapon_effect"));
  public static final class_9139<class_9129, WeaponEffectPayload> CODEC =
      class_9139.method_56437(
          (b, v) -> {
            b.method_10804(v.weapon);
            b.method_10804(v.serial);
            b.method_52940(v.start.field_1352);
            b.method_52940(v.start.field_1351);
            b.method_52940(v.start.field_1350);
            b.method_52940(v.end.field_1352);
            b.method_52940(v.end.field_1351);
            b.method_52940(v.end.field_1350);
            b.method_10804(v.beamTicks);
          },
          b ->
              new WeaponEffectPayload(
                  b.method_10816(),
                  b.method_10816(),
                  new class_243(b.readDouble(), b.readDouble(), b.readDouble()),
                  new class_243(b.readDouble(), b.readDouble(), b.readDouble()),
                  b.method_10816()));

  @Override
  public class_9154<? extends class_8710> method_56479() {
    return ID;
  }
}
