// Stand-in for Minecraft's PlayerScreenHandler (class_1723): the player's own inventory screen.
package net.minecraft;

public class class_1723 extends class_1703 {
    class_1723(class_1661 inventory) {
        super(null, 0);
        for (int i = 0; i < inventory.method_5439(); i++) addSlot(inventory, i);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
}
