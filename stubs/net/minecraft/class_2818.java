// Stand-in for Minecraft's WorldChunk (class_2818): the block states set in one chunk column.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2818 implements class_1922 {
    final class_1923 pos;
    final Map<class_2338, class_2680> states = new HashMap<>();

    class_2818(class_1923 pos) { this.pos = pos; }

    @Override
    public class_2680 method_8320(class_2338 pos) { return states.getOrDefault(pos, class_2246.field_10124.method_9564()); }

    /** Sets the state; false if it already was that state. */
    boolean set(class_2338 pos, class_2680 state) {
        class_2680 old = state.method_26215() ? states.remove(pos) : states.put(pos, state);
        return (old == null ? class_2246.field_10124.method_9564() : old) != state;
    }
}
