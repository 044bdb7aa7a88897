// Stand-in for Minecraft's MinecraftServer: its worlds by key (the overworld first), player manager,
// save folder, game rules, task queue and commands.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_4093;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7699;

/**
 * No thread of its own runs this server: it ticks only when tick is called, unlike the game's
 * server loop.
 */
public class MinecraftServer extends class_4093<Runnable> {
    private final Path saveDirectory;
    private final boolean dedicated;
    private final GameProfile hostProfile;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_1928 gameRules = new class_1928(new class_7699());
    private final class_5455.class_6890 registryManager = new class_5455.class_6890() {};
    private final class_2170 commandManager;

    /** The commands are built here, from what mods registered on CommandRegistrationCallback. */
    @SafeVarargs
    public MinecraftServer(Path saveDirectory, boolean dedicated, GameProfile hostProfile, class_5321<class_1937>... extraWorlds) {
        this.saveDirectory = saveDirectory;
        this.dedicated = dedicated;
        this.hostProfile = hostProfile;
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        for (class_5321<class_1937> key : extraWorlds) worlds.put(key, new class_3218(this, key));
        commandManager = new class_2170(dedicated ? class_2170.class_5364.DEDICATED : class_2170.class_5364.INTEGRATED);
    }

    public class_3324 method_3760() { return playerManager; }

    public boolean method_3816() { return dedicated; }

    public GameProfile method_43824() { return hostProfile; }

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }


    public Path method_27050(class_5218 path) { return class_5218.resolve(saveDirectory, path); }

    public class_5455.class_6890 method_30611() { return registryManager; }

    public class_1928 method_3767() { return gameRules; }

    public class_2170 method_3734() { return commandManager; }

    /** One server tick: queued tasks, then every world, then END_SERVER_TICK. */
    public void tick() {
        // Unlike the game, this tick fires no START_SERVER_TICK and never autosaves, so worlds are
        // saved only by stop.
        runTasks();
        for (class_3218 world : worlds.values()) world.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Shuts down: SERVER_STOPPING, every player disconnected (and saved), the worlds saved, SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : List.copyOf(playerManager.method_14571())) playerManager.remove(player);
        for (class_3218 world : worlds.values()) world.save();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
