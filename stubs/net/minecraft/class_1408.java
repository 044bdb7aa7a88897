// Stand-in for Minecraft's EntityNavigation (class_1408). There is no pathfinding: a mob sent after
// an entity walks straight at it, at its movement speed, until stopped or there.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_1297 target;
    private double speed;

    class_1408(class_1308 mob) { this.mob = mob; }

    public boolean method_6335(class_1297 entity, double speed) {
        target = entity;
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        if (target == null) return;
        target = null;
        mob.method_18800(0, mob.method_18798().field_1351, 0);
    }

    void tick() {
        if (target == null) return;
        class_243 offset = target.method_73189().method_1020(mob.method_73189());
        double distance = Math.sqrt(offset.method_37268());
        if (target.method_31481() || distance < 0.5) {
            method_6340();
            return;
        }
        double step = Math.min(distance, speed * mob.method_5996(class_5134.field_23719).method_6194());
        mob.method_18800(offset.field_1352 / distance * step, mob.method_18798().field_1351, offset.field_1350 / distance * step);
    }
}
