// Stand-in for Minecraft's Goal (class_1352): a mob behaviour the goal selector starts, ticks and stops.
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1352 {
    final EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

    public abstract boolean method_6264();

    public boolean method_6266() { return method_6264(); }

    public void method_6269() {}

    public void method_6270() {}

    public void method_6268() {}

    public boolean method_38846() { return false; }

    public void method_6265(EnumSet<class_4134> controls) {
        this.controls.clear();
        this.controls.addAll(controls);
    }

    public enum class_4134 { field_18405, field_18406 }
}
