// Stand-in for Minecraft's ServerChunkManager (class_3215): the chunk tickets held, per ticket type, and
// the chunks each player of the world has been sent.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3215 {
    /** The view distance in chunks: the client's default render distance, which the integrated server takes. */
    private static final int VIEW_DISTANCE = 12;
    private final class_3218 world;
    private final class_3227 lightingProvider = new class_3227();
    private final Map<class_3230, Set<class_1923>> tickets = new HashMap<>();
    /** For each player in the world, the chunk he was last seen in and the chunks his client was sent. */
    private final Map<class_3222, class_1923> centres = new HashMap<>();
    private final Map<class_3222, Set<class_1923>> sent = new HashMap<>();

    class_3215(class_3218 world) { this.world = world; }

    public class_3227 method_17293() { return lightingProvider; }

    public void method_66009(class_3230 type, class_1923 pos, int radius) { tickets.computeIfAbsent(type, t -> new HashSet<>()).add(pos); }

    public void method_66010(class_3230 type, class_1923 pos, int radius) {
        Set<class_1923> held = tickets.get(type);
        if (held != null) held.remove(pos);
    }

    /**
     * When a player has joined the world or crossed into another chunk, his client is sent the view centre, then
     * each chunk within the view distance it was not sent yet; players who left the world are forgotten.
     */
    void updatePositions(Collection<class_3222> players) {
        centres.keySet().retainAll(players);
        sent.keySet().retainAll(players);
        for (class_3222 player : players) {
            class_1923 centre = new class_1923(class_3532.method_15357(player.method_23317()) >> 4, class_3532.method_15357(player.method_23321()) >> 4);
            if (centre.equals(centres.put(player, centre))) continue;
            player.field_13987.method_14364(new class_4282(centre.field_9181, centre.field_9180));
            Set<class_1923> known = sent.computeIfAbsent(player, p -> new HashSet<>());
            for (int x = centre.field_9181 - VIEW_DISTANCE; x <= centre.field_9181 + VIEW_DISTANCE; x++)
                for (int z = centre.field_9180 - VIEW_DISTANCE; z <= centre.field_9180 + VIEW_DISTANCE; z++)
                    if (known.add(new class_1923(x, z))) player.field_13987.method_14364(new class_2672(world.method_8497(x, z), lightingProvider, null, null));
        }
    }
}
