// Stand-in for Minecraft's EntityRenderDispatcher (class_898): the renderer of each entity type, made from its
// registered factory when first asked for; players get the player renderer.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class class_898 {
    private final class_5617.class_5618 context = new class_5617.class_5618();
    private final class_1007<class_742> player = new class_1007<>(context);
    private final Map<class_1299<?>, class_897<?, ?>> renderers = new HashMap<>();

    public class_1007<class_742> method_74405(class_742 entity) { return player; }

    /** The entity's renderer, or null when its type has none. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T, ?> method_3953(T entity) {
        if (entity instanceof class_742 client) return (class_897<? super T, ?>) (Object) method_74405(client);
        class_5617<?> factory = EntityRendererRegistry.get(entity.method_5864());
        return factory == null ? null : (class_897<? super T, ?>) renderers.computeIfAbsent(entity.method_5864(), type -> factory.create(context));
    }
}
