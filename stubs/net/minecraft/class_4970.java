// Stand-in for Minecraft's AbstractBlock (class_4970) and its AbstractBlockState.
package net.minecraft;

public abstract class class_4970 {
    public abstract static class class_4971 {
        final class_2248 block;

        protected class_4971(class_2248 block) { this.block = block; }

        public boolean method_27852(class_2248 other) { return block == other; }

        public boolean method_26215() { return block == class_2246.field_10124; }

        /** Whether the block stops movement and rays: every block but air and light. */
        public boolean blocksMovement() { return !method_26215() && block != class_2246.field_31037; }
    }
}
