// Stand-in for Minecraft's BlockState (class_2680): states are shared and compared by identity.
package net.minecraft;

public final class class_2680 extends class_4970.class_4971 {
    class_2680(class_2248 block) { super(block); }

    @Override
    public String toString() { return block.toString(); }
}
