// Stand-in for Minecraft's Direction (class_2350): the six faces, each with its unit vector.
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0), field_11036(0, 1, 0), field_11043(0, 0, -1), field_11035(0, 0, 1), field_11039(-1, 0, 0), field_11034(1, 0, 0);

    private final class_2382 vector;

    class_2350(int x, int y, int z) { vector = new class_2382(x, y, z); }

    public class_2382 method_62675() { return vector; }

    /** The face whose vector is closest to the given direction. */
    public static class_2350 method_10142(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x < 0 ? field_11039 : field_11034;
        if (ay >= az) return y < 0 ? field_11033 : field_11036;
        return z < 0 ? field_11043 : field_11035;
    }
}
