/** Stand-in for Minecraft's MobCategory (not the real class): spawn categories of entity types. */
package net.minecraft.world.entity;

/** Spawn categories. */
public enum MobCategory {
    /**
     * No mob caps or despawn distances, unlike Minecraft.
     */
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
