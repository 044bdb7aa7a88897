// Stand-in for Minecraft's RenderLayer (class_1921): a named layer and the texture it draws with (null for none).
package net.minecraft;

public class class_1921 {
    private final String name;
    public final class_2960 texture;

    class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    // Private as in the game; the mod reaches it through RenderLayerInvoker.
    private static class_1921 method_75940(String name, class_12247 setup) { return new class_1921(name, setup.texture); }

    @Override
    public String toString() { return name; }
}
