/** Stand-in for Minecraft's LightmapRenderState (not the real class): the lightmap inputs for a frame. */
package net.minecraft.client.renderer.state;

/** What the lightmap is computed from. */
public class LightmapRenderState {
    public float nightVisionEffectIntensity;
    public float darknessEffectScale;
    public float blockFactor = 1.0F;
    public float skyFactor = 1.0F;
    public boolean needsUpdate;
}
