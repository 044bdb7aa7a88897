// Stand-in for Minecraft's LevelStorage (class_32): the saves folder and its world sessions.
package net.minecraft;

import java.nio.file.Path;

public class class_32 {
    private final Path savesDirectory;

    public class_32(Path savesDirectory) { this.savesDirectory = savesDirectory; }

    public Path method_19636() { return savesDirectory; }

    public static class class_5143 {
        private final Path directory;

        public class_5143(Path directory) { this.directory = directory; }

        public Path method_27010(class_5218 path) { return class_5218.resolve(directory, path); }
    }
}
