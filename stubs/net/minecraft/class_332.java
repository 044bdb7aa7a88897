// Stand-in for Minecraft's DrawContext (class_332): keeps the text, pictures (textures and items) and filled boxes drawn
// in its frame, and where; gradients and scissors do nothing.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final int width, height;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final List<String> text = new ArrayList<>();
    private final List<Vector2f> positions = new ArrayList<>();
    private final List<Picture> pictures = new ArrayList<>();
    private final List<int[]> fills = new ArrayList<>();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The strings drawn so far, in drawing order. */
    public List<String> text() { return text; }

    /** Where each string was drawn, in screen units: its start, or its centre when centred. */
    public List<Vector2f> positions() { return positions; }

    /** The pictures drawn so far, in drawing order. */
    public List<Picture> pictures() { return pictures; }

    /** The boxes filled so far, in drawing order: x1, y1, x2, y2 (before the matrix) and colour. */
    public List<int[]> fills() { return fills; }

    /** A texture (or an item, whose texture is null) drawn with its top left corner at, in screen units. */
    public record Picture(class_2960 texture, class_1799 item, Vector2f at) {}

    private void draw(String string, int color, int x, int y) {
        // Fully transparent text is not drawn, as in the game.
        if (color >>> 24 == 0 || string.isEmpty()) return;
        text.add(string);
        positions.add(matrices.transformPosition(x, y, new Vector2f()));
    }

    public int method_51421() { return width; }

    public int method_51443() { return height; }

    public Matrix3x2fStack method_51448() { return matrices; }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) { draw(text.getString(), color, centerX, y); }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) { draw(text.getString(), color, x, y); }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) { draw(text.getString(), color, x, y); }

    public void method_35720(class_327 renderer, class_5481 text, int x, int y, int color) { draw(text.getString(), color, x, y); }

    public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) { draw(text.getString(), color, x, y); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills.add(new int[] {x1, y1, x2, y2, color}); }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {}

    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
        pictures.add(new Picture(texture, null, matrices.transformPosition(x, y, new Vector2f())));
    }

    public void method_51427(class_1799 stack, int x, int y) { pictures.add(new Picture(null, stack, matrices.transformPosition(x, y, new Vector2f()))); }

    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}
}
