// Stand-in for Minecraft's RenderLayers (class_12249): the static render layer factories.
package net.minecraft;

public final class class_12249 {
    private class_12249() {}

    public static class_1921 method_75994(class_2960 texture) { return new class_1921("entity_cutout_no_cull", texture); }

    public static class_1921 method_76000(class_2960 texture) { return new class_1921("entity_translucent", texture); }

    public static class_1921 method_76003() { return new class_1921("lightning", null); }
}
