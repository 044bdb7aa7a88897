// Stand-in for blaze3d's GpuSampler (class_12137): an opaque sampler handle.
package net.minecraft;

public class class_12137 {}
