// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): rows of nine container slots,
// then the player's 27 main slots and 9 hotbar slots.
package net.minecraft;

public class class_1707 extends class_1703 {
    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        for (int i = 0; i < rows * 9; i++) addSlot(inventory, i);
        for (int i = 9; i < 36; i++) addSlot(playerInventory, i);
        for (int i = 0; i < 9; i++) addSlot(playerInventory, i);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
}
