// Stand-in for Minecraft's PlayerEntity (class_1657): inventory, abilities, hunger and the open screen handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

public abstract class class_1657 extends class_11890 {
    static {
        class_5132.BY_TYPE.put(class_1299.PLAYER, createLivingAttributes().method_26868(class_5134.field_23719, 0.1)
                .method_26868(class_5134.field_23721, 1.0).method_26866());
    }

    public final class_1723 field_7498;
    public class_1703 field_7512;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();
    private final GameProfile profile;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        uuid = profile.id();
        field_7498 = new class_1723(inventory);
        field_7512 = field_7498;
    }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.name()); }

    public class_1661 method_31548() { return inventory; }

    public class_1656 method_31549() { return abilities; }

    public class_1702 method_7344() { return hungerManager; }

    @Override
    public class_1799 method_6047() { return inventory.method_5438(inventory.method_67532()); }

    public OptionalInt method_17355(class_3908 factory) { return OptionalInt.empty(); }

    public void method_7346() { field_7512 = field_7498; }

    public void method_7353(class_2561 message, boolean overlay) {}

    /** Abilities reach the client with the player's state; nothing to send separately. */
    public void method_7355() {}

    /** The player's tick: after the living entity's, he stands where standing fits (method_52558), else crouches. */
    @Override
    public void method_5773() {
        super.method_5773();
        // Only standing or crouching is chosen, by fit alone, and crouching is taken even when it
        // does not fit either; the game also picks sleeping, gliding, swimming and sneaking poses.
        class_4050 fits = method_52558(class_4050.field_18076) ? class_4050.field_18076 : class_4050.field_18081;
        if (fits == method_18376()) return;
        method_18380(fits);
        method_18382();
    }

    public boolean method_52558(class_4050 pose) {
        return method_73183().method_8587(this, method_18377(pose).method_30757(method_73189()).method_1011(1.0E-7));
    }
}
