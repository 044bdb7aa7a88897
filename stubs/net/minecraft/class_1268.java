// Stand-in for Minecraft's Hand (class_1268); the off hand is not modelled.
package net.minecraft;

public enum class_1268 {
    field_5808
}
