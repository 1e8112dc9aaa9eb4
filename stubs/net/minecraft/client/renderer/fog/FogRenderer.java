/** Stand-in for Minecraft's FogRenderer (not the real class): computes the fog of a frame from the render distance. */
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

/** Computes fog. */
public class FogRenderer {
    /** Fog ending at the render distance (in chunks). */
    public FogData setupFog(Camera camera, int renderDistanceChunks, DeltaTracker deltaTracker, float darkenWorldAmount,
            ClientLevel level) {
        // Ignores camera, level and darkening, unlike Minecraft's per-environment fog.
        FogData fog = new FogData();
        float end = renderDistanceChunks * 16.0F;
        fog.environmentalStart = end;
        fog.environmentalEnd = end;
        fog.renderDistanceStart = end - Math.min(end * 0.1F, 32.0F);
        fog.renderDistanceEnd = end;
        fog.skyEnd = end;
        fog.cloudEnd = end * 2.0F;
        return fog;
    }
}
