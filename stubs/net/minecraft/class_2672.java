// Stand-in for Minecraft's ChunkDataS2CPacket (class_2672): a copy of one chunk's block states.
package net.minecraft;

import java.util.BitSet;
import java.util.Map;

public record class_2672(class_1923 pos, Map<class_2338, class_2680> blocks) implements class_2596<Object> {
    public class_2672(class_2818 chunk, class_3568 lighting, BitSet skyBits, BitSet blockBits) { this(chunk.pos, Map.copyOf(chunk.states)); }
}
