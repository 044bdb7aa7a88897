// Stand-in for Minecraft's LevelInfo (class_1940): the settings a new world is created with.
package net.minecraft;

public record class_1940(String name, class_1934 gameMode, boolean hardcore, class_1267 difficulty, boolean allowCommands,
        class_1928 gameRules, class_7712 dataConfiguration) {}
