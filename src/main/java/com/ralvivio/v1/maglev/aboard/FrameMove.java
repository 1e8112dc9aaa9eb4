package com.ralvivio.v1.maglev.aboard;

import com.ralvivio.v1.maglev.motion.CarPose;

import net.minecraft.world.entity.Entity;

/**
 * Reusable record of one move resolved against a car frame; reset with
 * {@link #clear()} between uses.
 */
public final class FrameMove {
    /**
     * The frame the move was resolved against; null after clear.
     */
    public Entity host;
    public CarPose pose;
    /**
     * Whether blocks in the world stopped the move on that axis.
     */
    public boolean worldXHit;
    public boolean worldZHit;
    /**
     * Whether the cabin shape, rather than the world, stopped the move on
     * that axis.
     */
    public boolean cabinXHit;
    public boolean cabinZHit;
    /**
     * Flags for a vertical move and for contact from below; both are reset by clear.
     */
    public boolean vertical;
    public boolean below;

    public void clear() {
        host = null;
        pose = null;
        worldXHit = false;
        worldZHit = false;
        cabinXHit = false;
        cabinZHit = false;
        vertical = false;
        below = false;
    }
}
