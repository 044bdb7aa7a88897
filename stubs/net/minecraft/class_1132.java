// Stand-in for Minecraft's IntegratedServer (class_1132): the server of a singleplayer game.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    @SafeVarargs
    public class_1132(Path saveDirectory, GameProfile hostProfile, class_5321<class_1937>... extraWorlds) { super(saveDirectory, false, hostProfile, extraWorlds); }
}
