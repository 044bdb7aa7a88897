/*
 * Reads two JSON resources once, when the class is initialized, and offers lookups into them by
 * augment id or by weapon. A missing or unreadable resource makes class initialization fail, so
 * every later use of the class fails as well.
 */
package dev.ralnerex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Loads weapon balance data once from the mod resources. */
public final class WeaponTuning {
  public static final JsonObject BALANCE = read("opus-balance.json");
  public static final JsonObject LIVING = read("opus-living.json");

  private static JsonObject read(String file) {
    try (InputStream input =
        WeaponTuning.class.getResourceAsStream("/assets/ralnerex/" + file)) {
      if (input == null) throw new IOException(file);
      return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
          .getAsJsonObject();
    } catch (IOException ex) {
      throw new ExceptionInInitializerError(ex);
    }
  }

  /**
   * Scans the augments array in order and returns the first entry whose id matches, or null when
   * none does.
   */
  public static JsonObject augment(String id) {
    for (JsonElement value : BALANCE.getAsJsonArray("augments")) {
      if (value.getAsJsonObject().get("id").getAsString().equals(id)) {
        return value.getAsJsonObject();
      }
    }
    return null;
  }

  /**
   * PLASMA reads "guardian" and CHAINGUN reads "chickens"; every other weapon reads "tnt".
   */
  public static JsonObject living(DoomWeapons.Weapon weapon) {
    return LIVING.getAsJsonObject(
        weapon == DoomWeapons.Weapon.PLASMA
            ? "guardian"
            : weapon == DoomWeapons.Weapon.CHAINGUN ? "chickens" : "tnt");
  }

  /**
   * Returns the fallback when the object is null, the key is absent, or its value is JSON null.
   */
  public static double value(JsonObject object, String name, double fallback) {
    return object == null || !object.has(name) || object.get(name).isJsonNull()
        ? fallback
        : object.get(name).getAsDouble();
  }

  public static JsonObject recoil(DoomWeapons.Weapon weapon) {
    return switch (weapon) {
      // These three weapons take recoil from their section in the living data, so ROCKET uses the
      // "tnt" section. All other weapons look up BALANCE's recoil object by weapon id.
      case PLASMA, CHAINGUN, ROCKET -> living(weapon).getAsJsonObject("recoil");
      default -> BALANCE.getAsJsonObject("recoil").getAsJsonObject(weapon.id);
    };
  }
}
