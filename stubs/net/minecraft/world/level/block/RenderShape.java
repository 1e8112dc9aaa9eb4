/** Stand-in for Minecraft's RenderShape (not the real class): whether a block draws its model. */
package net.minecraft.world.level.block;

/**
 * How a block is drawn.
 */
public enum RenderShape {
    INVISIBLE, MODEL
}
