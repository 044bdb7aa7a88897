// Stand-in for Minecraft's DataConfiguration (class_7712).
package net.minecraft;

public record class_7712(class_7699 comp_1011) {
    public static final class_7712 field_40260 = new class_7712(new class_7699());
}
