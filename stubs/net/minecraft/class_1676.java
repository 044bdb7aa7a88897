// Stand-in for Minecraft's ProjectileEntity (class_1676): an owned entity that, each tick, checks what
// its path crosses (blocks, then entities it can hit) and reports the first hit before it moves.
package net.minecraft;

public abstract class class_1676 extends class_1297 implements class_8046 {
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) { super(type, world); }

    @Override
    public class_1297 method_24921() { return owner; }

    public void method_7432(class_1297 owner) { this.owner = owner; }

    /** Aims along the direction at the given speed, spread by up to 0.0172275 times the divergence. */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        class_243 direction = new class_243(x, y, z).method_1029();
        double spread = 0.0172275 * divergence;
        method_18799(direction.method_1031(jitter(spread), jitter(spread), jitter(spread)).method_1021(speed));
    }

    private double jitter(double spread) { return (field_5974.method_43048(2001) - 1000) / 1000.0 * spread; }

    /** Only living entities other than the owner can be hit; items and other projectiles cannot. */
    protected boolean method_26958(class_1297 entity) { return entity instanceof class_1309 && entity.method_5805() && entity != owner; }

    @Override
    public void method_5773() {
        class_243 from = method_73189(), to = from.method_1019(method_18798());
        class_239 hit = method_73183().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() != class_239.class_240.field_1333) to = hit.method_17784();
        double nearest = Double.POSITIVE_INFINITY;
        for (class_1297 entity : method_73183().method_8333(this, method_5829().method_18804(method_18798()).method_1014(1), this::method_26958)) {
            var point = entity.method_5829().method_1014(0.3).method_992(from, to);
            if (point.isPresent() && point.get().method_1025(from) < nearest) {
                nearest = point.get().method_1025(from);
                hit = new class_3966(entity, point.get());
            }
        }
        if (hit.method_17783() != class_239.class_240.field_1333) method_7488(hit);
        if (!method_31481()) super.method_5773();
    }

    protected void method_7488(class_239 hit) {
        if (hit instanceof class_3965 block) method_24920(block);
        else if (hit instanceof class_3966 entity) onEntityHit(entity);
    }

    protected void method_24920(class_3965 hit) {}

    protected void onEntityHit(class_3966 hit) {}
}
