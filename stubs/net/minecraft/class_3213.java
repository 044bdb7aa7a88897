// Stand-in for Minecraft's ServerBossBar (class_3213): a boss bar shown to a set of players. Each
// change goes to those players' clients as the bar itself.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1260 color, class_1261 style) { super(name, color, style); }

    public boolean isVisible() { return visible; }

    public boolean hasPlayer(class_3222 player) { return players.contains(player); }

    public void method_14088(class_3222 player) {
        players.add(player);
        // The game sends the bar only when the player is newly added and the bar is visible; this
        // stub always sends it.
        ServerPlayNetworking.clientSink.accept(player, this);
    }

    public void method_14094() {
        for (class_3222 player : Set.copyOf(players)) {
            players.remove(player);
            ServerPlayNetworking.clientSink.accept(player, this);
        }
    }

    public void method_14091(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        update();
    }

    @Override
    public void method_5413(class_2561 name) {
        super.method_5413(name);
        update();
    }

    @Override
    public void method_5408(float percent) {
        if (percent == getPercent()) return;
        super.method_5408(percent);
        update();
    }

    private void update() { for (class_3222 player : players) ServerPlayNetworking.clientSink.accept(player, this); }
}
