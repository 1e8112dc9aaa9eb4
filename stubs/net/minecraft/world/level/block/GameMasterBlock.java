/** Stand-in for Minecraft's GameMasterBlock (not the real class): marks blocks only operators may use. */
package net.minecraft.world.level.block;

/**
 * Marker for operator-only blocks.
 */
public interface GameMasterBlock {
}
