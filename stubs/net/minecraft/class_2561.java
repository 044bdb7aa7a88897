// Stand-in for Minecraft's Text (class_2561): literal or translatable text with siblings.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    class_7417 method_10851();

    static class_5250 method_43470(String text) { return new class_5250(() -> text); }

    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, args)); }

    static class_5250 method_43471(String key) { return method_43469(key); }

    static class_5250 method_43473() { return method_43470(""); }
}
