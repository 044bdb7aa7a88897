// Stand-in for Minecraft's HandledScreen (class_465): a screen over a container; closing it closes the container.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    protected final T field_2797;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        field_2797 = handler;
    }

    @Override
    public T method_17577() { return field_2797; }

    /** A container screen does not pause the game. */
    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25419() {
        field_22787.field_1724.method_7346();
        super.method_25419();
    }
}
