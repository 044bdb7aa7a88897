// Stand-in for Minecraft's Block (class_2248): a block type with one default state.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2248 extends class_4970 {
    /** Every block by name, so a saved world can read its blocks back. */
    static final Map<String, class_2248> BY_NAME = new HashMap<>();
    private final String name;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String name) {
        this.name = name;
        BY_NAME.put(toString(), this);
    }

    public class_2680 method_9564() { return defaultState; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
