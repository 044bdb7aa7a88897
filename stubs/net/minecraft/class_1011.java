// Stand-in for Minecraft's NativeImage (class_1011): ARGB pixels, read from PNG with javax.imageio.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * The useStb flag is ignored here and the pixels always start at zero, while Minecraft uses it
     * to choose between zeroed and uninitialized native memory.
     */
    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) throw new IOException("Could not load image");
        class_1011 image = new class_1011(decoded.getWidth(), decoded.getHeight(), true);
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    public int method_61940(int x, int y) { return pixels()[index(x, y)]; }

    public void method_61941(int x, int y, int argb) { pixels()[index(x, y)] = argb; }

    public void method_4317(class_1011 other) {
        int w = Math.min(width, other.width);
        for (int y = 0; y < Math.min(height, other.height); y++)
            System.arraycopy(other.pixels(), y * other.width, pixels(), y * width, w);
    }

    private int index(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    @Override
    public void close() { pixels = null; }
}
