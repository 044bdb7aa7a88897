/*
 * Network payload registered as ralnerex:original_geometry that carries a map's id, hash, revision
 * and the floor and ceiling height of each sector. The encoder writes the two strings with limits
 * 4 and 64, then revision, then the count, then floor and ceiling interleaved per sector; the
 * decoder reads in the same order and rejects counts above 8192 or heights out of range.
 */
package dev.ralnerex;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

// Carries the current floor and ceiling height of every sector of an original map.
public record ExactStatePayload(String map, String wadHash, double[] floors, double[] ceilings, int revision) implements class_8710 {
    public static final class_8710.class_9154<ExactStatePayload> ID = new class_8710.class_9154(class_2960.method_60655("ralnerex", "original_geometry"));
    public static final class_9139<class_9129, ExactStatePayload> CODEC = class_9139.method_56437((buf, v) -> {
        buf.method_10788(v.map, 4);
        buf.method_10788(v.wadHash, 64);
        buf.method_10804(v.revision);
        buf.method_10804(v.floors.length);
        for (var i = 0; i < v.floors.length; i++) { buf.method_52940(v.floors[i]); buf.method_52940(v.ceilings[i]); }
    }, buf -> {
        var map = buf.method_10800(4); var hash = buf.method_10800(64); var revision = buf.method_10816(); var n = buf.method_10816();
        // A negative or huge count is rejected before arrays are allocated.
        if (n < 0 || n > 8192) throw new IllegalArgumentException("Too many original sectors");
        var floors = new double[n]; var ceilings = new double[n];
        for (var i = 0; i < n; i++) {
            floors[i] = buf.readDouble(); ceilings[i] = buf.readDouble();
            // Floors below -1024 or ceilings above 2048, or any non-finite value, abort decoding.
            if (!Double.isFinite(floors[i] + ceilings[i]) || floors[i] < -1024 || ceilings[i] > 2048)
                throw new IllegalArgumentException("Invalid original height");
        }
        return new ExactStatePayload(map, hash, floors, ceilings, revision);
    });
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    /**
     * A null map yields empty strings and no sectors; otherwise heights are cloned so later
     * changes to the map do not alter a built payload.
     */
    public static ExactStatePayload of(ExactMap map) { return map == null ? new ExactStatePayload("", "", new double[0], new double[0], 0) : new ExactStatePayload(map.id, map.wadHash, map.floors.clone(), map.ceilings.clone(), map.revision); }
}
