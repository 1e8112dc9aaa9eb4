/** Stand-in for Minecraft's PathComputationType (not the real class): the kind of path a mob looks for. */
package net.minecraft.world.level.pathfinder;

/**
 * Land, water or air path.
 */
public enum PathComputationType {
    LAND, WATER, AIR
}
