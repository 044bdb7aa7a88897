// Stand-in for Fabric API's WorldRenderEvents: the point of a frame just before entities are drawn.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    public static final Event<BeforeEntities> BEFORE_ENTITIES = EventFactory.createArrayBacked(BeforeEntities.class, listeners -> context -> {
        for (BeforeEntities listener : listeners) listener.beforeEntities(context);
    });

    private WorldRenderEvents() {}

    @FunctionalInterface
    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }
}
