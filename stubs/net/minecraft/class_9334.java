// Stand-in for Minecraft's DataComponentTypes (class_9334): the item components the mod sets.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class class_9334 {
    private static final Gson GSON = new Gson();
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name", class_8824::toJson, class_8824::fromJson);
    public static final class_9331<class_2561> field_50239 = new class_9331<>("minecraft:item_name", class_8824::toJson, class_8824::fromJson);
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore", lore -> {
        JsonArray lines = new JsonArray();
        lore.comp_2400().forEach(line -> lines.add(class_8824.toJson(line)));
        return lines;
    }, json -> {
        List<class_2561> lines = new ArrayList<>();
        json.getAsJsonArray().forEach(line -> lines.add(class_8824.fromJson(line)));
        return new class_9290(lines);
    });
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data", GSON::toJsonTree, json -> GSON.fromJson(json, class_9280.class));
    public static final class_9331<class_9284> field_49616 = new class_9331<>("minecraft:fireworks", fireworks -> {
        JsonObject out = new JsonObject();
        out.addProperty("flight_duration", fireworks.flightDuration());
        JsonArray explosions = new JsonArray();
        for (class_9283 e : fireworks.explosions()) {
            JsonObject star = new JsonObject();
            star.addProperty("shape", e.shape().name());
            star.add("colors", GSON.toJsonTree(e.colors().toIntArray()));
            star.add("fade_colors", GSON.toJsonTree(e.fadeColors().toIntArray()));
            star.addProperty("has_trail", e.hasTrail());
            star.addProperty("has_twinkle", e.hasTwinkle());
            explosions.add(star);
        }
        out.add("explosions", explosions);
        return out;
    }, json -> {
        JsonObject in = json.getAsJsonObject();
        List<class_9283> explosions = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("explosions")) {
            JsonObject star = e.getAsJsonObject();
            explosions.add(new class_9283(class_9283.class_1782.valueOf(star.get("shape").getAsString()),
                    IntArrayList.wrap(GSON.fromJson(star.get("colors"), int[].class)), IntArrayList.wrap(GSON.fromJson(star.get("fade_colors"), int[].class)),
                    star.get("has_trail").getAsBoolean(), star.get("has_twinkle").getAsBoolean()));
        }
        return new class_9284(in.get("flight_duration").getAsInt(), explosions);
    });
    static final Map<String, class_9331<?>> BY_ID = Map.of(field_49631.id, field_49631, field_50239.id, field_50239,
            field_49632.id, field_49632, field_49637.id, field_49637, field_49616.id, field_49616);

    private class_9334() {}
}
