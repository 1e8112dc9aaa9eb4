/** Stand-in for Minecraft's WindowRenderState (not the real class): the window as extracted for a frame. */
package net.minecraft.client.renderer.state;

/** Window values for a frame. */
public class WindowRenderState {
    public int width;
    public int height;
    public int guiScale = 1;
    public float appropriateLineWidth = 1.0F;
}
