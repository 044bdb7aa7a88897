// Stand-in for Minecraft's FireworkRocketEntity (class_1671): flies until its lifetime ends or it hits
// something, then bursts, hurting living entities within 5 blocks in line of sight.
package net.minecraft;

public class class_1671 extends class_1676 implements class_3856 {
    private final class_1799 stack;
    private final boolean shotAtAngle;
    private int life;
    private final int lifeTime;
    /** The living entity the rocket boosts in flight; none for a rocket shot from a launcher. */
    private class_1309 boosted;

    /**
     * Nothing here sets boosted, so it stays null; the game has a separate constructor for a
     * rocket boosting a gliding entity, and that constructor sets it.
     */
    public class_1671(class_1937 world, class_1799 stack, class_1297 shooter, double x, double y, double z, boolean shotAtAngle) {
        super(class_1299.FIREWORK_ROCKET, world);
        this.stack = stack;
        this.shotAtAngle = shotAtAngle;
        method_5814(x, y, z);
        method_7432(shooter);
        class_9284 fireworks = stack.method_58694(class_9334.field_49616);
        lifeTime = 10 * (1 + (fireworks == null ? 0 : fireworks.flightDuration())) + field_5974.method_43048(6) + field_5974.method_43048(7);
        method_5875(true);
    }

    @Override
    public class_1799 method_7495() { return stack; }

    @Override
    public void method_5773() {
        if (!shotAtAngle) {
            class_243 v = method_18798();
            method_18800(v.field_1352 * 1.15, v.field_1351 + 0.04, v.field_1350 * 1.15);
        }
        super.method_5773();
        if (!method_31481() && ++life > lifeTime && method_73183() instanceof class_3218 world) burst(world);
    }

    @Override
    protected void onEntityHit(class_3966 hit) { if (method_73183() instanceof class_3218 world) burst(world); }

    @Override
    protected void method_24920(class_3965 hit) { if (method_73183() instanceof class_3218 world) burst(world); }

    private void burst(class_3218 world) {
        method_7475(world);
        method_31472();
    }

    public void method_7475(class_3218 world) {
        class_9284 fireworks = stack.method_58694(class_9334.field_49616);
        if (fireworks == null || fireworks.explosions().isEmpty()) return;
        float power = 5 + fireworks.explosions().size() * 2;
        if (boosted != null) boosted.method_64397(world, new class_1282(this, method_24921()), power);
        for (class_1309 living : world.method_8390(class_1309.class, method_5829().method_1014(5), class_1297::method_5805)) {
            if (living == boosted) continue;
            double distance = Math.sqrt(method_5858(living));
            if (distance > 5) continue;
            for (int i = 0; i < 2; i++) {
                class_243 point = new class_243(living.method_23317(), living.method_23318() + living.method_17682() * 0.5 * i, living.method_23321());
                if (world.method_17742(new class_3959(method_73189(), point, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this))
                        .method_17783() == class_239.class_240.field_1333) {
                    living.method_64397(world, new class_1282(this, method_24921()), power * (float) Math.sqrt((5 - distance) / 5));
                    break;
                }
            }
        }
    }
}
