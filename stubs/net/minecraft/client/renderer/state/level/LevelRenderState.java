/** Stand-in for Minecraft's LevelRenderState (not the real class): the level as extracted for a frame: camera state and partial ticks. */
package net.minecraft.client.renderer.state.level;

/** The level state for a frame. */
public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
    public float worldPartialTicks;

    public LevelRenderState() {
    }
}
