package dev.ralnerex.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_433;
import net.minecraft.class_476;
import org.lwjgl.glfw.GLFW;

/** Client entry point: registers renderers, the HUD, the use key and the per-tick screen handling. */
@Environment(EnvType.CLIENT)
public final class RalneRexClient implements ClientModInitializer {
    /**
     * Holds the player-list-key state from the previous tick, so the automap toggle reacts to a new
     * press rather than to holding the key.
     */
    private boolean mapKeyDown;
    public static class_304 USE;

    /** Returns the translation key of a translatable title, or an empty string otherwise. */
    public static String titleKey(class_2561 title) {
        return title.method_10851() instanceof class_2588 translatable
                ? translatable.method_11022() : "";
    }

    @Override public void onInitializeClient() {
        OriginalMapRenderer.register();
        DoomMonsterRenderer.register();
        DoomHud.register();
        WeaponPresentation.register();
        // Bound to G by default, in the mod's own controls category.
        class_304 use = USE = KeyBindingHelper.registerKeyBinding(new class_304("key.ralnerex.use",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, class_304.class_11900.method_74698(
                        class_2960.method_60655("ralnerex", "controls"))));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            DoomSetupScreen.tick(client);
            DoomStartupClient.tick(client, DoomHud::active);
            // Drains every queued press. A press made while a screen is open or without a player
            // is dropped, not kept.
            while (use.method_1436()) {
                if (client.field_1724 != null && client.field_1755 == null)
                    client.field_1724.field_3944.method_45730("doom use");
            }
            boolean mapDown = client.field_1690.field_1907.method_1434();
            if (DoomHud.active()) {
                DoomAutomap.tick();
                // The player-list key turns the automap on; pressed again it opens the owned augments screen.
                if (mapDown && !mapKeyDown && client.field_1755 == null) {
                    if (!DoomHud.automap) DoomHud.automap = true;
                    else {
                        DoomHud.automap = false;
                        client.method_1507(new DoomOwnedAugmentsScreen(
                                DoomHud.state().augmentOrder(), DoomHud.state().augmentRanks()));
                    }
                }
                // While DoomHud is active, any class_433 screen is replaced by DoomPauseScreen.
                if (client.field_1755 instanceof class_433)
                    client.method_1507(new DoomPauseScreen());
                // Swap vanilla container screens for the DOOM-styled ones, matched by title key.
                if (client.field_1755 instanceof class_476 container
                        && !(container instanceof DoomAugmentScreen)
                        && titleKey(container.method_25440()).equals(
                                    "screen.ralnerex.augment"))
                    client.method_1507(new DoomAugmentScreen(
                            container.method_17577(),
                            client.field_1724.method_31548(), container.method_25440()));
                // The DOOM screens are themselves class_476, so the instanceof exclusions keep the
                // swap from repeating every tick. The mode and challenge titles share one screen
                // type.
                if (client.field_1755 instanceof class_476 container
                        && !(container instanceof DoomModeScreen)
                        && (titleKey(container.method_25440()).equals("screen.ralnerex.mode")
                            || titleKey(container.method_25440()).equals(
                                "screen.ralnerex.challenge")))
                    client.method_1507(new DoomModeScreen(
                            container.method_17577(),
                            client.field_1724.method_31548(), container.method_25440()));
            }
            // Closes the owned augments screen as soon as DoomHud is no longer active.
            if (!DoomHud.active() && client.field_1755 instanceof DoomOwnedAugmentsScreen)
                client.method_1507(null);
            // This is updated on every tick, even while the HUD is inactive. A key already held
            // when the HUD turns on therefore does not count as a new press.
            mapKeyDown = mapDown;
        });
    }
}
