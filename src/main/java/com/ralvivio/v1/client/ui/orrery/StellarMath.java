package com.ralvivio.v1.client.ui.orrery;

/**
 * Stellar math helpers: black-body temperature to RGB and positions on the Hertzsprung-Russell diagram.
 */
public final class StellarMath {

    /**
     * The lowest supported temperature in Kelvin.
     */
    public static final double MIN_K = 1_000;
    /**
     * The highest supported temperature in Kelvin.
     */
    public static final double MAX_K = 40_000;

    private StellarMath() {
    }

    /** The RGB (packed 0x00RRGGBB) of a black body at the given Kelvin, via an approximate curve fit. */
    public static int blackbodyRgb(double kelvin) {
        // Working in hundreds of Kelvin; the fit's constants are expressed for t = K / 100, so
        // 6,600 K is the 66 breakpoint.
        final double t = Math.clamp(kelvin, MIN_K, MAX_K) / 100.0;
        double r, g, b;
        // the red:
        if (t <= 66.0) {
            r = 255.0;
        } else {
            r = 329.698727446 * Math.pow(t - 60.0, -0.1332047592);
        }
        // the green:
        if (t <= 66.0) {
            // At t = 10 the green term is negative (≈ 68 - 161), so the later clamp to [0, 255] is
            // required.
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
        } else {
            g = 288.1221695283 * Math.pow(t - 60.0, -0.0755148492);
        }
        // the blue:
        if (t >= 66.0) {
            b = 255.0;
        } else if (t <= 19.0) {
            b = 0.0;
        } else {
            b = 138.5177312231 * Math.log(t - 10.0) - 305.0447927307;
        }

        final int ri = (int) Math.round(Math.clamp(r, 0, 255));
        final int gi = (int) Math.round(Math.clamp(g, 0, 255));
        final int bi = (int) Math.round(Math.clamp(b, 0, 255));
        // Alpha bits are left at zero; callers must add their own alpha.
        return (ri << 16) | (gi << 8) | bi;
    }

    /**
     * The X on the HR diagram in [0, 1]: log-scaled temperature, hottest on the left.
     */
    public static double hrX(double kelvin) {
        final double lo = Math.log(MIN_K);
        final double hi = Math.log(MAX_K);
        // Log scale: the geometric middle, about 6,325 K, lands at x = 0.5.
        final double f = (Math.log(Math.clamp(kelvin, MIN_K, MAX_K)) - lo) / (hi - lo);
        return 1.0 - f; // hotter = smaller x
    }

    /** The Y on the HR diagram in [0, 1]: log10 of the luminosity in solar units. */
    public static double hrY(double solarLuminosity) {
        final double lo = -3.0; // 10^-3 suns
        final double hi = 6.0; // 10^6 suns
        // The floor of 1e-9 keeps log10 finite for zero or negative luminosity; those clamp to y =
        // 0.
        final double v = Math.log10(Math.max(1e-9, solarLuminosity));
        return Math.clamp((v - lo) / (hi - lo), 0.0, 1.0);
    }
}
