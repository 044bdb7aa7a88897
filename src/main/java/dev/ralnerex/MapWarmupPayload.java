/*
 * Network payload registered as ralnerex:map_warmup that carries a map id and wadHash, written and
 * read as two strings with length limits 4 and 64 in that order.
 */
package dev.ralnerex;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MapWarmupPayload(String map, String wadHash) implements class_8710 {
    public static final class_8710.class_9154<MapWarmupPayload> ID = new class_8710.class_9154(class_2960.method_60655("ralnerex", "map_warmup"));
    public static final class_9139<class_9129, MapWarmupPayload> CODEC = class_9139.method_56437((b,v)->{b.method_10788(v.map,4);b.method_10788(v.wadHash,64);}, b->new MapWarmupPayload(b.method_10800(4),b.method_10800(64)));
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
