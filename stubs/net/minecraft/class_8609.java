// Stand-in for Minecraft's ServerCommonNetworkHandler (class_8609): a connection to a client.
package net.minecraft;

public abstract class class_8609 {
    public abstract void method_14364(class_2596<?> packet);
}
