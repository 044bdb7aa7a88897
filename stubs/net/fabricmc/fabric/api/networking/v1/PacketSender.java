// Stand-in for Fabric API's PacketSender: where a connection's packets go (the mod sends none through it).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
