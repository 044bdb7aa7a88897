/*
 * Turns a map id such as E2M3 into a horizontal block offset so that each of the 81 valid ids gets
 * its own 32768-wide slot.
 */
package dev.ralnerex;

/** Spatial layout for arena map slots. */
public final class ArenaLayout {
    private ArenaLayout() {}

    public static int offsetX(String mapId) {
        if (mapId.length() == 4 && mapId.charAt(0) == 'E' && mapId.charAt(2) == 'M'
                && mapId.charAt(1) >= '1' && mapId.charAt(1) <= '9'
                && mapId.charAt(3) >= '1' && mapId.charAt(3) <= '9') {
            // Slot index is (episode-1)*9 + (map-1); for E2M3 that is (1*9+2)*32768 = 360448, and
            // E1M1 maps to 0.
            return ((mapId.charAt(1) - '1') * 9 + mapId.charAt(3) - '1') * 32768;
        }
        throw new IllegalArgumentException("Invalid map id");
    }
}
