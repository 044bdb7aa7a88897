// Stand-in for Minecraft's ScreenHandler (class_1703): an open container's slots and click handling.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final int field_7763;
    private final List<class_1735> slots = new ArrayList<>();
    /** The name the screen was opened with, as the open-screen packet carries it. */
    public class_2561 title = class_2561.method_43473();

    protected class_1703(class_3917<?> type, int syncId) { field_7763 = syncId; }

    protected void addSlot(class_1263 inventory, int index) { slots.add(new class_1735(inventory, index)); }

    public int slotCount() { return slots.size(); }

    public class_1735 method_7611(int index) { return slots.get(index); }

    /** Clicks move no stacks unless the handler says so. */
    public void method_7593(int slot, int button, class_1713 actionType, class_1657 player) {}

    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** Slot contents reach the client with the handler itself; nothing to send. */
    public void method_7623() {}
}
