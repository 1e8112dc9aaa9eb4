/** Stand-in for Minecraft's Pose (not the real class): an entity's body pose. */
package net.minecraft.world.entity;

/** Body poses. */
public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING, CROAKING,
    USING_TONGUE, SITTING, ROARING, SNIFFING, EMERGING, DIGGING, SLIDING, SHOOTING, INHALING, REST
}
