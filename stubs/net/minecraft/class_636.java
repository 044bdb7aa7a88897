// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): slot clicks go to the server's open container.
package net.minecraft;

public class class_636 {
    private final class_634 networkHandler;

    public class_636(class_634 networkHandler) { this.networkHandler = networkHandler; }

    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {
        networkHandler.toServer(connection -> {
            // A click meant for a container that is no longer open is dropped, as the server does.
            if (connection.field_14140.field_7512.field_7763 == syncId) connection.onClickSlot(slot, button, action);
        });
    }
}
