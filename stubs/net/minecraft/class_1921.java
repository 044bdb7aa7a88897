// Stand-in for Minecraft's RenderLayer (class_1921): a named layer; drawing with it does nothing.
package net.minecraft;

public class class_1921 {
    private final String name;

    class_1921(String name) { this.name = name; }

    // Private as in the game; the mod reaches it through RenderLayerInvoker.
    private static class_1921 method_75940(String name, class_12247 setup) { return new class_1921(name); }

    @Override
    public String toString() { return name; }
}
