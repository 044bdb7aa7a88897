/*
 * Keeps one JSON file per player in the world save, with one object per mode name holding a clear
 * count, the fewest ticks and the highest loop. Each completion reads the file, updates the mode's
 * entry, and replaces the file by writing a temporary file and moving it over.
 */
package dev.ralnerex;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/** Stores per-player clear records in the world save. */
public final class RunRecords {
  public static void complete(
      MinecraftServer server, UUID player, String mode, int loop, long ticks) {
    Path path =
        server
            .method_27050(class_5218.field_24188)
            .resolve("ralnerex/records/" + player + ".json");
    try {
      JsonObject data =
          Files.exists(path)
              ? JsonParser.parseString(Files.readString(path)).getAsJsonObject()
              : new JsonObject();
      // clears goes up by one, best_ticks keeps the lower value and best_loop keeps the higher
      // one. A first clear stores the given ticks and loop as they are.
      JsonObject value = data.has(mode) ? data.getAsJsonObject(mode) : new JsonObject();
      value.addProperty("clears", value.has("clears") ? value.get("clears").getAsInt() + 1 : 1);
      value.addProperty(
          "best_ticks",
          value.has("best_ticks")
              ? Math.min(ticks, value.get("best_ticks").getAsLong())
              : ticks);
      value.addProperty(
          "best_loop",
          value.has("best_loop") ? Math.max(loop, value.get("best_loop").getAsInt()) : loop);
      data.add(mode, value);
      Files.createDirectories(path.getParent());
      Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
      Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(data));
      // With ATOMIC_MOVE, readers see either the old file or the new one, never a partly written
      // one.
      Files.move(
          tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } catch (Exception ex) {
      RalneRex.LOGGER.error("도전 완료 기록 저장 실패", ex);
    }
  }
}
