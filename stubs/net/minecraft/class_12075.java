// Stand-in for Minecraft's CameraRenderState (class_12075): the camera position and orientation of a frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
    public class_243 field_63078 = class_243.field_1353;
    public final Quaternionf field_63081 = new Quaternionf();
}
