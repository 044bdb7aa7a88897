// Stand-in for Minecraft's MutableText (class_5250): content, a colour and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    final List<class_2561> siblings = new ArrayList<>();
    class_124 formatting;

    class_5250(class_7417 content) { this.content = content; }

    @Override
    public class_7417 method_10851() { return content; }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); }

    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content.getString());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /**
     * This gives the plain string; Minecraft's toString shows the content, siblings and style.
     */
    @Override
    public String toString() { return getString(); }
}
