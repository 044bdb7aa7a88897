// Stand-in for Minecraft's GameMode (class_1934).
package net.minecraft;

public enum class_1934 {
    SURVIVAL("survival"), CREATIVE("creative"), field_9216("adventure"), SPECTATOR("spectator");

    private final String id;

    class_1934(String id) { this.id = id; }

    public String method_8381() { return id; }

    /** The abilities this mode grants. */
    void setAbilities(class_1656 abilities) {
        abilities.field_7478 = this == CREATIVE || this == SPECTATOR;
        abilities.field_7477 = this == CREATIVE;
        abilities.field_7480 = this == CREATIVE || this == SPECTATOR;
        abilities.field_7479 = this == SPECTATOR || this == CREATIVE && abilities.field_7479;
        abilities.field_7476 = this == SURVIVAL || this == CREATIVE;
    }
}
