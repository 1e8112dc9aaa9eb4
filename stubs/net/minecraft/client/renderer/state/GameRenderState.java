/** Stand-in for Minecraft's GameRenderState (not the real class): everything extracted for one frame: level, lightmap, window and GUI. */
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/** The frame's extracted states. */
public class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
    public final LightmapRenderState lightmapRenderState = new LightmapRenderState();
    public final WindowRenderState windowRenderState = new WindowRenderState();
    public final GuiRenderState guiRenderState = new GuiRenderState();
}
