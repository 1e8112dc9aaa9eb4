/** Stand-in for Minecraft's LightmapRenderStateExtractor (not the real class): fills the lightmap state from the effects on the player. */
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;

/** Extracts the lightmap state. */
public class LightmapRenderStateExtractor {
    private final Minecraft minecraft;

    public LightmapRenderStateExtractor(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Resets the state for the frame (no effects are read in the stand-in). */
    public void extract(LightmapRenderState state, float partialTick) {
        state.nightVisionEffectIntensity = 0.0F;
        state.darknessEffectScale = 0.0F;
        state.needsUpdate = minecraft.level != null;
    }
}
