/** Stand-in for Minecraft's PlayerRenderState (not the real class): the local player as extracted for first-person drawing. */
package net.minecraft.client.renderer.state.level;

/** The first-person player state. */
public class PlayerRenderState {
    public int lightCoords = 0x00F000F0;
    public float attackTime;
}
