// Stand-in for Minecraft's MatrixStack (class_4587): a stack of position matrices (class_4665 entries).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.add(new class_4665(new Matrix4f())); }

    public void method_22903() { stack.addLast(new class_4665(new Matrix4f(method_23760().position))); }

    public void method_22909() { stack.removeLast(); }

    public class_4665 method_23760() { return stack.getLast(); }

    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }

    public void method_46416(float x, float y, float z) { method_23760().position.translate(x, y, z); }

    public void method_22905(float x, float y, float z) { method_23760().position.scale(x, y, z); }

    public void method_22907(Quaternionfc rotation) { method_23760().position.rotate(rotation); }

    public void method_34425(Matrix4fc matrix) { method_23760().position.mul(matrix); }

    /**
     * Entries hold only a position matrix; Minecraft's also hold a normal matrix that scaling and
     * rotation update.
     */
    public static final class class_4665 {
        final Matrix4f position;

        class_4665(Matrix4f position) { this.position = position; }
    }
}
