// Stand-in for Minecraft's ComponentType (class_9331): a named item component, written as JSON.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializer;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

public final class class_9331<T> {
    /**
     * Values are written by Gson reflection over their fields, unlike the game, which encodes each
     * component through its own codec.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(class_2561.class, (JsonSerializer<class_2561>) (text, type, context) -> class_8824.toJson(text))
            .registerTypeHierarchyAdapter(class_2561.class, (JsonDeserializer<class_2561>) (json, type, context) -> class_8824.fromJson(json))
            .registerTypeHierarchyAdapter(IntList.class, (JsonSerializer<IntList>) (list, type, context) -> context.serialize(list.toIntArray()))
            .registerTypeHierarchyAdapter(IntList.class, (JsonDeserializer<IntList>) (json, type, context) -> IntArrayList.wrap(context.deserialize(json, int[].class)))
            .create();
    final String id;
    private final Class<T> type;

    class_9331(String id, Class<T> type) {
        this.id = id;
        this.type = type;
    }

    JsonElement write(Object value) { return GSON.toJsonTree(type.cast(value), type); }

    T read(JsonElement json) { return GSON.fromJson(json, type); }
}
