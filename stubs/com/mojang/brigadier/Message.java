// Stand-in for brigadier's Message: text a command can show.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
