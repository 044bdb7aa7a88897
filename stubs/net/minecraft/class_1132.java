// Stand-in for Minecraft's IntegratedServer (class_1132): the server of a singleplayer game, paused with its client.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    @SafeVarargs
    public class_1132(Path saveDirectory, GameProfile hostProfile, class_5321<class_1937>... extraWorlds) { super(saveDirectory, false, hostProfile, extraWorlds); }

    /** While the client is paused (a pausing screen is open), only the queued tasks run; the worlds do not tick. */
    @Override
    public void tick() {
        if (class_310.method_1551().method_1493()) runTasks();
        else super.tick();
    }
}
