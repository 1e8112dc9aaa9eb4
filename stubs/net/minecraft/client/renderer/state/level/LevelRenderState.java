/** Stand-in for Minecraft's LevelRenderState (not the real class): the level as extracted for a frame: camera state, partial ticks, fog and the transparency mode. */
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.fog.FogData;

/** The level state for a frame. */
public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
    public float worldPartialTicks;
    public FogData fogData = new FogData();
    /** Whether translucent geometry is drawn through the OIT path this frame. */
    public boolean improvedTransparency;

    public LevelRenderState() {
    }
}
