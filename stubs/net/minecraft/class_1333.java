// Stand-in for Minecraft's LookControl (class_1333): turns a mob's head towards what it looks at.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;

    class_1333(class_1308 mob) { this.mob = mob; }

    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        class_243 offset = entity.method_33571().method_1020(mob.method_33571());
        mob.method_5847((float) Math.toDegrees(Math.atan2(-offset.field_1352, offset.field_1350)));
        mob.method_36457((float) -Math.toDegrees(Math.atan2(offset.field_1351, Math.sqrt(offset.method_37268()))));
    }
}
