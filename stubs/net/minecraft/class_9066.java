// Stand-in for Minecraft's EntityAttachments (class_9066); attachment points are not modelled.
package net.minecraft;

public final class class_9066 {}
