// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 the hotbar), 4 armour and
// the off hand, and the selected hotbar slot.
package net.minecraft;

public class class_1661 extends class_1277 {
    private int selectedSlot;

    class_1661(class_1657 player) { super(41); }

    public int method_67532() { return selectedSlot; }

    public void method_61496(int slot) { selectedSlot = slot; }
}
