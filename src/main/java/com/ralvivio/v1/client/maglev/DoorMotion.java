package com.ralvivio.v1.client.maglev;

import com.ralvivio.v1.maglev.motion.DoorRule;
import com.ralvivio.v1.oke.rig.RigPose;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

/**
 * Slides a car's door panels. The doors on the open side move along the car, toward its middle,
 * by {@link #SLIDE} times {@link DoorRule#openness}. A shut command (doors 0) names no side, so
 * the side last seen open is kept per car frame and closes over the same 20 ticks.
 */
public final class DoorMotion {
    /** How far a panel slides when fully open, in blocks: the 1.4-block door opening of CarLayout. */
    public static final double SLIDE = 1.4;
    /** Rig offsets are in model pixels: 16 to the block. */
    private static final double PIXELS = 16.0;

    /** The side (1 or 2) each car frame's doors last opened on; dropped once they are shut. */
    private static final Int2IntOpenHashMap LAST_SIDE = new Int2IntOpenHashMap();

    private DoorMotion() {}

    /** Sets the door bones' offsets in {@code pose}, which the caller has just reset. */
    static void apply(RyuseiRigs.Rig rig, RigPose pose, int frameId, int doors, long doorsSince,
            long now, float partial) {
        // Only a nonzero command records a side; a shut command keeps the side it is closing.
        if (doors != 0) {
            LAST_SIDE.put(frameId, doors);
        }
        // A frame never seen open reads the map's default of 0, which matches no side 1 or 2, so
        // no panel moves.
        int side = doors != 0 ? doors : LAST_SIDE.get(frameId);
        double open = DoorRule.openness(doors, doorsSince, now, partial);
        // Forgetting the side once shut keeps the map from holding an entry for every car ever
        // seen.
        if (open <= 0.0) {
            LAST_SIDE.remove(frameId);
            return;
        }
        for (int i = 0; i < rig.doorBones.length; i++) {
            if (rig.doorSides[i] == side) {
                // At half open, a slide of 1 gives 1 × 1.4 × 16 × 0.5 = 11.2 pixels along z.
                pose.setOffset(rig.doorBones[i], 0.0F, 0.0F, (float) (rig.doorSlides[i] * SLIDE * PIXELS * open));
            }
        }
    }
}
