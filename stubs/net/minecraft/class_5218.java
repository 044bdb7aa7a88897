// Stand-in for Minecraft's WorldSavePath (class_5218): a path relative to the world folder.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    private final String relativePath;

    private class_5218(String relativePath) { this.relativePath = relativePath; }

    /** The path inside a world folder. */
    public static java.nio.file.Path resolve(java.nio.file.Path worldDirectory, class_5218 path) { return worldDirectory.resolve(path.relativePath).normalize(); }
}
