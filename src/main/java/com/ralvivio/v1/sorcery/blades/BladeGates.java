package com.ralvivio.v1.sorcery.blades;

/**
 * The firing gates the blade rain cycles through: slots arranged around the
 * caster in its own frame — behind it, spread from left to right, at varying
 * heights.
 */
public final class BladeGates {
    public static final int MAX_GATES = 24;

    static final double BACK = 1.2;

    private BladeGates() {
    }

    /**
     * Writes gate {@code k} of {@code gates} total to {@code out[0..2]} as an
     * offset from the firing head, built from the caster's horizontal heading.
     */
    public static void slot(int k, int gates, float yaw, double[] out) {
        // Forward and side vectors use the game's yaw convention: yaw 0 faces +z, so forward is
        // (-sin, cos).
        double rad = Math.toRadians(yaw);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        double sx = -Math.cos(rad), sz = -Math.sin(rad);
        double s;
        if (gates <= 1) {
            s = 0.0;
        } else {
            // The spread widens with the gate count and is capped at 3; with 10 gates span is 1.8,
            // so gate 0 sits at s = -1.8 and gate 9 at +1.8.
            double span = Math.min(3.0, 0.8 + 0.1 * gates);
            s = ((double) k / (gates - 1) - 0.5) * 2.0 * span;
        }
        // Multiplying by 7 scatters the heights across gates; up always stays within 0.6 to 2.4.
        double up = 0.6 + (1.8 * ((k * 7) % gates)) / gates;
        out[0] = -fx * BACK + sx * s;
        out[1] = up;
        out[2] = -fz * BACK + sz * s;
    }
}
