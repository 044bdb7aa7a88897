// Stand-in for Minecraft's LanguageManager (class_1076): the selected language code.
package net.minecraft;

public class class_1076 {
    private final String language;

    public class_1076(String language) { this.language = language; }

    public String method_4669() { return language; }
}
