/*
 * Shows a full-screen status while a Doom session waits for its data setup; the static tick()
 * opens and closes it from outside. Each tick and render reads DoomDataBootstrap's state to label
 * the current phase and to show the Retry and Continue buttons only after a failure. Button
 * actions run session calls on the server thread. Once the data has stayed ready for 2400 ticks,
 * the screen asks the server to abort the setup.
 */
package dev.ralnerex.client;

import dev.ralnerex.RalneRex;
import dev.ralnerex.bootstrap.DoomDataBootstrap;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class DoomSetupScreen extends class_437 {
    private class_4185 retry;
    private class_4185 back;

    public DoomSetupScreen() {
        super(class_2561.method_43471("screen.ralnerex.setup.title"));
    }

    public static void tick(class_310 c) {
        // Needs a loaded world, a local player and an integrated server; without any of these the
        // screen is never opened or closed here.
        if (c.field_1687 == null || c.field_1724 == null || c.method_1576() == null) {
            return;
        }
        // An active HUD ends the wait, so a leftover setup screen is closed; the instanceof check
        // leaves any other screen alone.
        if (DoomHud.active()) {
            if (c.field_1755 instanceof DoomSetupScreen) {
                c.method_1507(null);
            }
        } else if (RalneRex.SESSIONS.waitingForSetup()
                && !(c.field_1755 instanceof DoomSetupScreen)) {
            // Opened only when no setup screen is already showing, so repeated ticks do not
            // replace it and reset its counter.
            c.method_1507(new DoomSetupScreen());
        }
    }

    @Override
    protected void method_25426() {
        retry = method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralnerex.startup.retry"),
                b -> {
                    // Local retry state is reset on the client thread before the server retries.
                    DoomHud.resetSetupRetry(); OriginalMapRenderer.resetSetupRetry();
                    field_22787.method_1576().execute(RalneRex.SESSIONS::retrySetup);
                })
            .method_46434(field_22789 / 2 - 104, field_22790 / 2 + 48, 100, 20)
            .method_46431());
        back = method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralnerex.setup.continue"),
                b -> {
                    // The player's UUID is read on the client thread before the work moves to the
                    // server.
                    UUID id = field_22787.field_1724.method_5667();
                    field_22787.method_1576().execute(() -> {
                        RalneRex.SESSIONS.cancelSetup(id);
                        // Closing hops back to the client thread and happens only if this screen
                        // is still current, so a screen opened meanwhile stays.
                        field_22787.execute(() -> {
                            if (field_22787.field_1755 == this) {
                                field_22787.method_1507(null);
                            }
                        });
                    });
                })
            .method_46434(field_22789 / 2 + 4, field_22790 / 2 + 48, 100, 20)
            .method_46431());
    }

    /**
     * Consecutive ticks in READY state, reset to zero whenever the state differs.
     */
    private int readyTicks;

    @Override
    public void method_25393() {
        boolean failed = DoomDataBootstrap.state() == DoomDataBootstrap.State.FAILED;
        // Both buttons stay hidden unless the bootstrap failed.
        back.field_22764 = failed;
        retry.field_22764 = failed;
        if (DoomDataBootstrap.state() != DoomDataBootstrap.State.READY) {
            readyTicks = 0;
        } else if (++readyTicks == 20 * 120) {
            // The equality fires once, at 20 * 120 = 2400 ticks; the server then aborts setup for
            // the player looked up by UUID.
            class_1132 server = field_22787.method_1576();
            UUID id = field_22787.field_1724.method_5667();
            server.execute(() -> RalneRex.SESSIONS.abortSetup(
                    server.method_3760().method_14602(id)));
        }
    }

    @Override
    public void method_25420(class_332 g, int x, int y, float d) {
        g.method_25294(0, 0, field_22789, field_22790, 0xFF11100F);
    }

    @Override
    public void method_25394(class_332 g, int x, int y, float d) {
        g.method_25294(0, 0, field_22789, field_22790, 0xFF11100F);
        boolean failed = DoomDataBootstrap.state() == DoomDataBootstrap.State.FAILED;
        // Any other state, READY included, shows the "entering" text.
        String s = switch (DoomDataBootstrap.state()) {
            case DOWNLOADING -> "downloading";
            case IMPORTING -> "importing";
            case FAILED -> "failed";
            default -> "entering";
        };
        g.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 40, 0xFFF0C480);
        g.method_27534(field_22793, net.minecraft.class_2561.method_43471("screen.ralnerex.setup." + s),
                field_22789 / 2, field_22790 / 2 - 12, 0xFFFFFFFF);
        g.method_27534(field_22793, net.minecraft.class_2561.method_43471(
                "screen.ralnerex.setup." + (failed ? "connection" : "once")),
                field_22789 / 2, field_22790 / 2 + 10, 0xFFAAAAAA);
        // The superclass draws the buttons last, over the fill and text.
        super.method_25394(g, x, y, d);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
