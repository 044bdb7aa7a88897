// Stand-in for Minecraft's Random (class_5819): a source of random ints.
package net.minecraft;

@FunctionalInterface
public interface class_5819 {
    int method_43048(int bound);
}
