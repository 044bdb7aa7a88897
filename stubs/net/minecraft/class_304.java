// Stand-in for Minecraft's KeyBinding (class_304): a bound key, its held state and its count of presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
        ALL.add(this);
    }

    /** A key went down with no screen open: every binding on it counts a press. */
    public static void onKeyPressed(int code) {
        for (class_304 binding : ALL) if (binding.code == code) binding.timesPressed++;
    }

    public static void setKeyPressed(int code, boolean pressed) {
        for (class_304 binding : ALL) if (binding.code == code) binding.pressed = pressed;
    }

    /** Opening a screen lets go of every key and drops the presses not yet read. */
    public static void unpressAll() {
        for (class_304 binding : ALL) {
            binding.pressed = false;
            binding.timesPressed = 0;
        }
    }

    public boolean method_1434() { return pressed; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1417(class_11908 input) { return input.comp_4795() == code; }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
