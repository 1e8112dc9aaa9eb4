/** Stand-in for Minecraft's PathfinderMob (not the real class): a mob that walks by path navigation. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that finds paths. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
