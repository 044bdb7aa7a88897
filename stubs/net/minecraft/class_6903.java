// Stand-in for Minecraft's RegistryOps (class_6903): ops that delegate to other ops.
package net.minecraft;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;

public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    class_6903(DynamicOps<T> delegate) { this.delegate = delegate; }

    @Override
    public T fromJson(JsonElement json) { return delegate.fromJson(json); }

    @Override
    public JsonElement toJson(T value) { return delegate.toJson(value); }
}
