// Stand-in for Minecraft's PlayerEntityRenderer (class_1007): the player's body with his skin, and the held-item
// feature; first-person arm drawing does nothing.
package net.minecraft;

public class class_1007<T extends class_742> extends class_897<T, class_1007.State> {
    private final class_10442 itemModels;
    private final Model model = new Model();
    private final class_989 heldItem = new class_989(() -> model);

    public class_1007(class_5617.class_5618 context) {
        super(context);
        itemModels = context.method_65566();
    }

    @Override
    public State method_55269() { return new State(); }

    @Override
    public void method_62354(T player, State state, float tickProgress) {
        super.method_62354(player, state, tickProgress);
        state.skin = player.method_52814().comp_1626().comp_3627();
        state.rightHandStack = player.method_6047();
        itemModels.method_65597(state.rightHandItem, state.rightHandStack, class_811.field_4320, player);
        state.rightArmProgress = player.method_6048();
    }

    @Override
    public void method_3936(State state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        queue.method_73490(model, state, matrices, class_12249.method_75994(state.skin), state.field_61820, class_4608.field_21444, -1, null, 0, null);
        // Minecraft also submits armor, cape, elytra, head-item and parrot features and the name
        // tag, but this stub submits only the body and the right-hand item.
        heldItem.render(matrices, queue, state.field_61820, state);
    }

    public void method_4220(class_4587 matrices, class_11659 queue, int light, class_2960 skinTexture, boolean sleeveVisible) {}

    public void method_4221(class_4587 matrices, class_11659 queue, int light, class_2960 skinTexture, boolean sleeveVisible) {}

    /** The player's render state: his skin. */
    public static class State extends class_10426 {
        class_2960 skin;
    }

    /** The player's model: an arm holds its item at the arm's pivot. */
    private static final class Model extends class_583<class_10426> implements class_3881 {
        @Override
        public void method_2803(class_10017 state, class_1306 arm, class_4587 matrices) {
            matrices.method_46416(arm == class_1306.RIGHT ? -0.3125f : 0.3125f, 0.125f, 0);
        }
    }
}
