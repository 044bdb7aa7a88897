// Stand-in for Minecraft's RegistryEntry (class_6880): a holder of a registry value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    record class_6881<T>(T comp_349) implements class_6880<T> {}

    final class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) { this.value = value; }

        @Override
        public T comp_349() { return value; }
    }
}
