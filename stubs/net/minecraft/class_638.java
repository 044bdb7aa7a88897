// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of a world, with copies of the entities the
// server's tracker sends.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(key); }

    @Override
    public boolean method_8608() { return true; }

    @Override
    public MinecraftServer method_8503() { return null; }

    public Iterable<class_1297> method_18112() { return List.copyOf(entities.values()); }

    /**
     * What the tracker's spawn and update packets do: the copy of the server's entity (made by its type, under its
     * UUID, when first seen) takes its position, rotation, velocity, tags and tracked data (health and hurt time too).
     */
    public void track(class_1297 entity) {
        class_1297 copy = entities.get(entity.uuid);
        if (copy == null) {
            copy = entity.method_5864().method_5883(this, class_3730.LOAD);
            if (copy == null) return;
            copy.uuid = entity.uuid;
            add(copy);
        }
        copy.method_33574(entity.method_73189());
        copy.method_36456(entity.method_36454());
        copy.method_36457(entity.method_36455());
        copy.method_18799(entity.method_18798());
        copy.method_5752().clear();
        copy.method_5752().addAll(entity.method_5752());
        copy.field_6011.copy(entity.field_6011);
        if (copy instanceof class_1309 living && entity instanceof class_1309 server) {
            living.method_5636(server.field_6283);
            living.method_5847(server.field_6241);
            living.method_6033(server.method_6032());
            living.field_6235 = server.field_6235;
        }
    }

    /** What the tracker's destroy packet does: the copies of entities no longer tracked leave. */
    public void untrack(Set<UUID> tracked) { entities.keySet().retainAll(tracked); }

    /** The client's tick of its entities: each ages and ticks; removed ones leave. */
    public void tick() {
        for (class_1297 entity : method_18112()) {
            if (entity.method_31481()) continue;
            entity.field_6012++;
            entity.method_5773();
        }
        entities.values().removeIf(class_1297::method_31481);
    }
}
