// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) { this.player = player; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * Only a player receives it; the game uses its output.
     */
    public void method_9213(class_2561 message) { if (player != null) player.method_7353(message, false); }
}
