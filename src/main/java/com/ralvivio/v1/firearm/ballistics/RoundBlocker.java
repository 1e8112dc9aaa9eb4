package com.ralvivio.v1.firearm.ballistics;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A living entity that can stop a round instead of letting it pierce on.
 */
public interface RoundBlocker {

    /**
     * Answering true ends the shot at this entity even if pierce allows more hits.
     */
    boolean blocksRoundFrom(Entity shooter);

    /** Told where the round reaches this entity, before being asked whether it blocks. */
    default void roundReached(Vec3 worldEntry) {
    }
}
