// Stand-in for Minecraft's InGameHud (class_329): render runs the vanilla parts (the mixin targets), which draw nothing here.
package net.minecraft;

public class class_329 {
    /**
     * The game skips most of these when the HUD is hidden; this stub runs every part on each call.
     */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        method_55805(context, tickCounter);
        method_1736(context, tickCounter);
        method_1765(context, tickCounter);
        method_70837(context, tickCounter);
        method_55800(context, tickCounter);
        method_55802(context, tickCounter);
        method_55804(context, tickCounter);
    }

    private void method_55805(class_332 context, class_9779 tickCounter) { method_1749(context); }
    private void method_1736(class_332 context, class_9779 tickCounter) {}
    private void method_70837(class_332 context, class_9779 tickCounter) {}
    private void method_55800(class_332 context, class_9779 tickCounter) {}
    private void method_1749(class_332 context) {}
    private void method_1765(class_332 context, class_9779 tickCounter) {}
    private void method_55804(class_332 context, class_9779 tickCounter) {}
    private void method_55802(class_332 context, class_9779 tickCounter) {}
}
