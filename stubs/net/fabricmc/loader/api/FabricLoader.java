// Stand-in for Fabric Loader's FabricLoader: the game and config folders of the running game.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() { return Holder.instance; }

    /** The launcher (and tests) point the loader at a game folder. */
    static void setGameDir(Path gameDir) { Holder.instance = () -> gameDir; }

    Path getGameDir();

    default Path getConfigDir() { return getGameDir().resolve("config"); }

    final class Holder {
        private static volatile FabricLoader instance = () -> Path.of("").toAbsolutePath();

        private Holder() {}
    }
}
