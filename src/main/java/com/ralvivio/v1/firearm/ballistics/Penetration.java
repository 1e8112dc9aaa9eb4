package com.ralvivio.v1.firearm.ballistics;

import com.ralvivio.v1.firearm.ArsenalTags;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Which blocks a round may enter, and what it costs to go through them.
 *
 * <p>The cost of a block is its blast resistance times the thickness crossed; {@link Hitscan}
 * spends the shot's penetration budget on it.
 */
public final class Penetration {

    /** Damage multiplier for each block the bullet crossed before a hit. */
    public static final float DAMAGE_KEEP_PER_BLOCK = 0.8f;

    /** Smallest thickness charged for a block, so no crossing is free. */
    public static final double MIN_THICKNESS = 0.05;

    /** Absorbs clip-rounding error when comparing a cost with the remaining budget. */
    public static final double BUDGET_EPSILON = 1.0e-6;

    private Penetration() {
    }

    /** A block a round may pass through: tagged passable and not bullet-proof. */
    public static boolean passable(BlockState state) {
        // Bullet-proof overrides the passable tag when a block has both.
        return state.is(ArsenalTags.BULLET_PASSABLE) && !state.is(ArsenalTags.BULLET_PROOF);
    }

    /**
     * Cost in budget units: a resistance of 3 crossed for 0.5 blocks costs 1.5.
     */
    public static double cost(BlockState state, double thickness) {
        return state.getBlock().getExplosionResistance() * thickness;
    }
}
