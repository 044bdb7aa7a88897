// Stand-in for Minecraft's GameRule (class_12279): a rule and its default value.
package net.minecraft;

public final class class_12279<T> {
    final T defaultValue;

    class_12279(T defaultValue) { this.defaultValue = defaultValue; }
}
