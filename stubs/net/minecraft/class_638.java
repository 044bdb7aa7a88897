// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of a world.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(key); }

    @Override
    public boolean method_8608() { return true; }

    @Override
    public MinecraftServer method_8503() { return null; }
}
