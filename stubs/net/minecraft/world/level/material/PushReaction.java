/** Stand-in for Minecraft's PushReaction (not the real class): how pistons treat a block. */
package net.minecraft.world.level.material;

/**
 * Piston behaviour.
 */
public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY, IMMOVEABLE
}
