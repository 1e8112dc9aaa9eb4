package com.ralvivio.v1.firearm.ballistics;

/**
 * When a round stopped by a block on its first leg bounces off it instead of ending the shot.
 * A shot bounces at most once.
 */
public final class Ricochet {

    /**
     * From the surface plane, not the normal, so the conventional reading: "ricochets at 12
     * degrees or shallower".
     */
    public static final double MAX_GRAZING_DEGREES = 12.0;

    /** Least blast resistance a surface needs to deflect a round. */
    public static final double MIN_RESISTANCE = 6.0;

    /** Damage multiplier applied after a bounce. */
    public static final float DAMAGE_KEEP = 0.5f;

    /** Fraction of the remaining range the bounced leg keeps. */
    public static final float RANGE_KEEP = 0.5f;

    private Ricochet() {
    }
}
