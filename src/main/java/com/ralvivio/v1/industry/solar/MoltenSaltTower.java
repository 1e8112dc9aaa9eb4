package com.ralvivio.v1.industry.solar;

/**
 * Heat store and turbine of one molten-salt tower: collected heat goes into storage, and the
 * turbine draws from the same storage while ramping toward the requested output.
 */
public final class MoltenSaltTower {

    /**
     * Each delivered unit uses 2 stored units. With 1000 stored, at most 500 can be delivered, and
     * that empties storage.
     */
    private static final double FUEL_PER_WU = 0.5;
    private static final double STORAGE_CEILING_WU = 2.8E9;

    private static final long MAX_TURBINE_WU = 80_000;

    private double stored;
    private long turbine;

    /**
     * Heat one mirror delivers to the receiver: nothing with the sun at or below the horizon or
     * the sky blocked, otherwise scaled by the cosine between the mirror normal and the sun and
     * reduced by rain.
     */
    public static double mirrorHeat(
            double perMirror, double[] sun, double[] reflector, double[] receiver, boolean seesSky, double precipitation) {
        // sun[1] is the vertical component; at or below zero, the sun is at or below the horizon.
        if (sun[1] <= 0 || !seesSky) {
            return 0;
        }
        double cosineIncidence =
                SolarTower.dot(SolarTower.normal(sun, reflector, receiver), sun);
        return perMirror
                * Math.max(0, cosineIncidence)
                * (1 - Math.clamp(precipitation, 0, 1));
    }

    /** Half-angle cosine: cos(θ/2) from cos θ. */
    public static double cosine(double dot) {
        // The max guards against rounding below -1. For example, dot 0 gives about 0.707.
        return Math.sqrt(Math.max(0, (1 + dot) / 2));
    }

    /**
     * Banks the heat and returns what the turbine delivers this step. The request is clamped, the
     * turbine changes by at most {@link #TURBINE_SLEW_PER_STEP} per step, and output is limited by
     * the stored heat.
     */
    public long step(double collected, long requested) {
        // Negative collected heat is ignored, and storage never exceeds the ceiling.
        stored = Math.min(STORAGE_CEILING_WU, stored + Math.max(0, collected));
        long target = Math.clamp(requested, 0, MAX_TURBINE_WU);
        long delivered =
                Math.clamp(target, turbine - TURBINE_SLEW_PER_STEP, turbine + TURBINE_SLEW_PER_STEP);
        // The lower slew bound can be negative near zero output.
        delivered = Math.max(0, delivered);
        delivered = Math.min(delivered, (long) Math.floor(stored * FUEL_PER_WU));
        stored = Math.max(0, stored - delivered / FUEL_PER_WU);
        // The fuel-limited amount becomes the new turbine level, so the next ramp starts from it.
        turbine = delivered;
        return delivered;
    }

    /** Largest change of turbine output in one step. */
    private static final long TURBINE_SLEW_PER_STEP = 4_000;

    public double stored() {
        return stored;
    }

    public long turbine() {
        return turbine;
    }

    /** Restores saved state, clamped to the valid ranges. */
    public void restore(double storedWU, long lastTurbine) {
        // Out-of-range saved values are pulled back into range.
        stored = Math.clamp(storedWU, 0, STORAGE_CEILING_WU);
        turbine = Math.clamp(lastTurbine, 0, MAX_TURBINE_WU);
    }
}
