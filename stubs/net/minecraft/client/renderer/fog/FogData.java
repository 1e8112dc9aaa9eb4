/** Stand-in for Minecraft's FogData (not the real class): the fog computed for a frame. */
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

/** Fog distances and colour. */
public class FogData {
    public float environmentalStart;
    public float environmentalEnd;
    public float renderDistanceStart;
    public float renderDistanceEnd;
    public float skyEnd;
    public float cloudEnd;
    public Vector4f color = new Vector4f(1.0F, 1.0F, 1.0F, 1.0F);
}
