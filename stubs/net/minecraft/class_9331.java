// Stand-in for Minecraft's ComponentType (class_9331): a named item component and how it is written as JSON.
package net.minecraft;

import com.google.gson.JsonElement;

import java.util.function.Function;

public final class class_9331<T> {
    final String id;
    final Function<T, JsonElement> write;
    final Function<JsonElement, T> read;

    class_9331(String id, Function<T, JsonElement> write, Function<JsonElement, T> read) {
        this.id = id;
        this.write = write;
        this.read = read;
    }
}
