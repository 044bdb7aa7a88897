// Stand-in for Minecraft's LivingEntity (class_1309): health, absorption, attributes with modifiers,
// damage (with the Fabric damage and death events where the game fires them), death, a held item in use.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    public int field_6213, field_6235;
    public float field_6220, field_6283, field_6241;
    private final Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health, absorption, lastDamageTaken;
    private class_1799 activeItem = class_1799.field_8037;
    private int itemUseTimeLeft;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132.BY_TYPE.getOrDefault(type, new class_5132.class_5133().method_26866()).bases
                .forEach((attribute, base) -> attributes.put(attribute, new class_1324(attribute, base)));
        health = method_6063();
    }

    /** The attributes every living entity has, at their defaults. */
    public static class_5132.class_5133 createLivingAttributes() {
        return new class_5132.class_5133().method_26867(class_5134.field_23716).method_26867(class_5134.field_23718)
                .method_26867(class_5134.field_23719).method_26867(class_5134.field_45124).method_26867(class_5134.field_47761);
    }

    @Override
    public void method_5773() {
        field_6220 = field_6283;
        if (field_6235 > 0) field_6235--;
        if (field_6008 > 0) field_6008--;
        if (method_6032() <= 0) method_6108();
        // Stuck inside a block, it suffocates (the stand-in's damage sources are not told apart).
        if (method_5805() && method_5757() && method_73183() instanceof class_3218 world) method_64397(world, method_48923().method_48831(), 1);
        if (method_6115()) {
            if (method_6047().method_7909() != activeItem.method_7909()) clearActiveItem();
            else {
                activeItem.method_7909().method_7852(method_73183(), this, activeItem, itemUseTimeLeft);
                if (--itemUseTimeLeft == 0) clearActiveItem();
            }
        }
        if (method_5805()) tickAi();
        super.method_5773();
        class_243 v = method_18798();
        // Drag is always the airborne 0.91 sideways and 0.98 vertically, unlike the game, which
        // uses the slipperiness of the block under an entity standing on the ground.
        method_18800(v.field_1352 * 0.91, v.field_1351 * 0.98, v.field_1350 * 0.91);
    }

    /** Mobs think here, before they move. */
    protected void tickAi() {}

    protected void method_6108() {
        if (++field_6213 >= 20 && !method_73183().method_8608() && !method_31481()) method_5650(class_5529.field_26998);
    }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0; }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (invulnerable || !method_5805()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        amount = Math.max(0, amount);
        float dealt = amount;
        if (field_6008 > 10) {
            if (amount <= lastDamageTaken) return false;
            dealt = amount - lastDamageTaken;
        } else {
            field_6008 = 20;
            field_6235 = 10;
        }
        lastDamageTaken = amount;
        // No armor, resistance or enchantment reduces the damage before absorption takes its
        // share, unlike the game.
        float absorbed = Math.min(absorption, dealt);
        absorption -= absorbed;
        method_6033(health - (dealt - absorbed));
        if (health <= 0) {
            // A listener that refuses the death gives the entity its health back itself.
            ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount);
            // No AFTER_DEATH event fires here, unlike the game with Fabric, where a death that is
            // allowed fires it.
            return true;
        }
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, dealt, dealt, false);
        return true;
    }

    public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.get(attribute); }

    private double value(class_6880<class_1320> attribute) {
        class_1324 instance = attributes.get(attribute);
        return instance == null ? 0 : instance.method_6194();
    }

    public float method_6032() { return health; }

    public void method_6033(float health) { this.health = Math.max(0, Math.min(health, method_6063())); }

    public float method_6063() { return (float) value(class_5134.field_23716); }

    public void method_6025(float amount) { if (health > 0) method_6033(health + amount); }

    public float method_6067() { return absorption; }

    public void method_6073(float amount) { absorption = Math.max(0, Math.min(amount, (float) value(class_5134.field_45124))); }

    /** Living entities fall, 0.08 a tick. */
    @Override
    protected double method_7490() { return 0.08; }

    @Override
    public float method_49476() { return (float) value(class_5134.field_47761); }

    @Override
    public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }

    @Override
    public void method_5847(float headYaw) { field_6241 = headYaw; }

    @Override
    public class_4048 method_18377(class_4050 pose) { return method_55694(pose); }

    public class_4048 method_55694(class_4050 pose) { return super.method_18377(pose); }

    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    public class_1799 method_6047() { return equipment.getOrDefault(class_1304.field_6173, class_1799.field_8037); }

    /**
     * The main arm is always the right one here, while the game's players and mobs can be
     * left-handed.
     */
    public class_1306 method_6068() { return class_1306.RIGHT; }

    /** Starts using the held item, for as long as the item allows. */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_6047();
        // The hand argument is ignored and only the main-hand stack is used, unlike the game,
        // which uses the stack in the given hand.
        if (stack.method_7960() || method_6115()) return;
        activeItem = stack;
        itemUseTimeLeft = stack.method_7909().method_7881(stack, this);
    }

    public boolean method_6115() { return !activeItem.method_7960(); }

    public int method_6048() { return method_6115() ? activeItem.method_7909().method_7881(activeItem, this) - itemUseTimeLeft : 0; }

    /** Releases the item in use: the item hears how many use ticks were left. */
    public void method_6075() {
        if (method_6115() && method_6047().method_7909() == activeItem.method_7909())
            activeItem.method_7909().method_7840(activeItem, method_73183(), this, itemUseTimeLeft);
        clearActiveItem();
    }

    public void clearActiveItem() {
        activeItem = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }

    public boolean method_6057(class_1297 other) {
        if (other.method_73183() != method_73183() || other.method_33571().method_1025(method_33571()) > 128 * 128) return false;
        return method_73183().method_17742(new class_3959(method_33571(), other.method_33571(), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }
}
