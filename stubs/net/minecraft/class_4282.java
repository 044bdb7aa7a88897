// Stand-in for Minecraft's ChunkRenderDistanceCenterS2CPacket (class_4282): the client's view centre.
package net.minecraft;

public record class_4282(int chunkX, int chunkZ) implements class_2596<Object> {}
