// Stand-in for Minecraft's CustomModelDataComponent (class_9280).
package net.minecraft;

import java.util.List;

public record class_9280(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    public Boolean method_65365(int index) { return index >= 0 && index < flags.size() ? flags.get(index) : null; }
}
