// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and components; its optional
// codec writes and reads JSON.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 implements class_9473 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    public static final Codec<class_1799> field_49266 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            if (stack.method_7960()) return DataResult.success(ops.fromJson(JsonNull.INSTANCE));
            JsonObject out = new JsonObject(), components = new JsonObject();
            out.addProperty("id", class_7923.field_41178.method_10221(stack.item).toString());
            out.addProperty("count", stack.count);
            stack.components.forEach((type, value) -> components.add(type.id, type.write(value)));
            if (!components.isEmpty()) out.add("components", components);
            return DataResult.success(ops.fromJson(out));
        }

        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            JsonElement json = ops.toJson(input);
            if (json.isJsonNull()) return DataResult.success(field_8037);
            try {
                JsonObject in = json.getAsJsonObject();
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(in.get("id").getAsString()));
                if (item == null) return DataResult.error(() -> "Unknown item: " + in.get("id"));
                // The count is read with no range check: the game's codec accepts 1 to 99 only,
                // while here 0 or less gives a stack that reads as empty.
                class_1799 stack = new class_1799(item, in.has("count") ? in.get("count").getAsInt() : 1);
                if (in.has("components")) for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("components").entrySet()) {
                    class_9331<?> type = class_9334.BY_ID.get(e.getKey());
                    if (type == null) return DataResult.error(() -> "Unknown component: " + e.getKey());
                    stack.components.put(type, type.read(e.getValue()));
                }
                return DataResult.success(stack);
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not an item stack: " + json + " (" + e.getMessage() + ")");
            }
        }
    };
    private final class_1792 item;
    private final int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) { this(item.method_8389(), 1); }

    private class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) { return (T) components.put(type, value); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return (T) components.get(type); }

    public class_2561 method_7964() {
        class_2561 name = method_58694(class_9334.field_49631);
        if (name == null) name = method_58694(class_9334.field_50239);
        return name != null ? name : method_7909().name();
    }

    @Override
    public String toString() { return method_7947() + " " + method_7909(); }
}
