// Stand-in for Minecraft's EntityRenderDispatcher (class_898): hands out the player renderer.
package net.minecraft;

public class class_898 {
    private final class_1007<class_742> player = new class_1007<>();

    public class_1007<class_742> method_74405(class_742 entity) { return player; }
}
