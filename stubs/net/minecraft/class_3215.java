// Stand-in for Minecraft's ServerChunkManager (class_3215): the chunk tickets held, per ticket type.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3215 {
    private final class_3227 lightingProvider = new class_3227();
    private final Map<class_3230, Set<class_1923>> tickets = new HashMap<>();

    public class_3227 method_17293() { return lightingProvider; }

    public void method_66009(class_3230 type, class_1923 pos, int radius) { tickets.computeIfAbsent(type, t -> new HashSet<>()).add(pos); }

    public void method_66010(class_3230 type, class_1923 pos, int radius) {
        Set<class_1923> held = tickets.get(type);
        if (held != null) held.remove(pos);
    }
}
