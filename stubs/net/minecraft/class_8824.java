// Stand-in for Minecraft's TextCodecs (class_8824): text written as JSON and read back.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public final class class_8824 {
    /**
     * Text goes over the wire as a JSON string capped at 262144 characters, where the game's codec
     * sends it as NBT.
     */
    public static final class_9139<class_9129, class_2561> field_48540 = class_9139.method_56437(
            (buf, text) -> buf.method_10788(toJson(text).toString(), 262144), buf -> fromJson(JsonParser.parseString(buf.method_10800(262144))));

    private class_8824() {}

    static JsonElement toJson(class_2561 text) {
        JsonObject out = new JsonObject();
        if (text.method_10851() instanceof class_2588 translatable) {
            out.addProperty("translate", translatable.method_11022());
            JsonArray with = new JsonArray();
            for (Object arg : translatable.args)
                with.add(arg instanceof class_2561 t ? toJson(t) : arg instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(String.valueOf(arg)));
            out.add("with", with);
        } else out.addProperty("text", text.method_10851().getString());
        if (text instanceof class_5250 mutable) {
            // This writes the enum name in upper case, where the game writes lower case, and no
            // other style is written.
            if (mutable.formatting != null) out.addProperty("color", mutable.formatting.name());
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : mutable.siblings) extra.add(toJson(sibling));
            if (!extra.isEmpty()) out.add("extra", extra);
        }
        return out;
    }

    static class_2561 fromJson(JsonElement json) {
        JsonObject in = json.getAsJsonObject();
        class_5250 text;
        if (in.has("translate")) {
            JsonArray with = in.getAsJsonArray("with");
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                JsonElement arg = with.get(i);
                args[i] = arg.isJsonObject() ? fromJson(arg) : arg.getAsJsonPrimitive().isNumber() ? arg.getAsNumber() : arg.getAsString();
            }
            text = class_2561.method_43469(in.get("translate").getAsString(), args);
        } else text = class_2561.method_43470(in.get("text").getAsString());
        if (in.has("color")) text.method_27692(class_124.valueOf(in.get("color").getAsString()));
        if (in.has("extra")) for (JsonElement sibling : in.getAsJsonArray("extra")) text.method_10852(fromJson(sibling));
        return text;
    }
}
