// Stand-in for Minecraft's TextRenderer (class_327): every character is 6 units wide; lines wrap at spaces.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static final int CHAR_WIDTH = 6;

    public int method_27525(class_5348 text) { return text.getString().length() * CHAR_WIDTH; }

    public int method_30880(class_5481 text) { return text.getString().length() * CHAR_WIDTH; }

    public List<class_5481> method_1728(class_5348 text, int width) {
        // A line holds width / 6 characters here, at least one; the game measures real glyph
        // widths instead.
        int max = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.length() > max) {
                int cut = rest.lastIndexOf(' ', max);
                if (cut <= 0) cut = max;
                String line = rest.substring(0, cut);
                lines.add(() -> line);
                rest = rest.substring(rest.charAt(cut) == ' ' ? cut + 1 : cut);
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }
}
