package com.ralvivio.v1.client.render;

/**
 * Blackbody colour, limb darkening and brightness for the sun renderer. Pure
 * math with no Minecraft types, like {@link SunMotion}.
 */
public final class SunPhysics {
    /** Photosphere temperature in kelvin. */
    public static final double PHOTOSPHERE_K = 5772.0;
    /** Temperature at the bottom of {@link #colourTemperature}. */
    public static final double DIM_K = 3300.0;

    /** Per-channel (r, g, b) linear limb-darkening coefficients. */
    public static final double[] LIMB_U = { 0.55, 0.75, 0.93 };

    private SunPhysics() {
    }

    /** Approximate RGB (0..255 per channel) of a blackbody at {@code kelvin}. */
    public static int[] blackbodyRgb(double kelvin) {
        int[] out = new int[3];
        blackbodyRgbInto(kelvin, out);
        return out;
    }

    /**
     * Writes the blackbody RGB for {@code kelvin} (clamped to 1000..40000 K)
     * into {@code out}.
     */
    public static void blackbodyRgbInto(double kelvin, int[] out) {
        // Divided by 100 because the fitted curves below take temperature in hundreds of kelvin;
        // 66 marks 6600 K.
        double t = Math.clamp(kelvin, 1000.0, 40000.0) / 100.0;
        double r;
        if (t <= 66.0) {
            r = 255.0;
        } else {
            r = 329.698727446 * Math.pow(t - 60.0, -0.1332047592);
        }
        double g;
        if (t <= 66.0) {
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
        } else {
            g = 288.1221695283 * Math.pow(t - 60.0, -0.0755148492);
        }
        double b;
        if (t >= 66.0) {
            b = 255.0;
        } else if (t <= 19.0) {
            b = 0.0;
        } else {
            b = 138.5177312231 * Math.log(t - 10.0) - 305.0447927307;
        }
        out[0] = clamp255(r);
        out[1] = clamp255(g);
        out[2] = clamp255(b);
    }

    /**
     * Linear limb darkening for one channel at {@code mu} (cosine of the view
     * angle, clamped to [0, 1]).
     */
    public static double limb(double mu, int channel) {
        double m = Math.clamp(mu, 0.0, 1.0);
        // e.g. red at the limb (mu = 0) keeps 1 - 0.55 = 0.45 of its centre value.
        return 1.0 - LIMB_U[channel] * (1.0 - m);
    }
    /** Temperature from {@link #DIM_K} to {@link #PHOTOSPHERE_K} by ratio. */
    public static double colourTemperature(double ratio) {
        // e.g. ratio 0.5 gives 3300 + 2472 * 0.5 = 4536 K.
        return DIM_K + (PHOTOSPHERE_K - DIM_K) * Math.clamp(ratio, 0.0, 1.0);
    }
    /** 0 when not burning, else 0.25..1 by ratio. */
    public static double brightness(double ratio, boolean burning) {
        if (!burning) {
            return 0.0;
        }
        // The 0.25 floor keeps a burning star visible even at ratio 0.
        return 0.25 + 0.75 * Math.clamp(ratio, 0.0, 1.0);
    }
    private static int clamp255(double v) {
        return (int) Math.round(Math.clamp(v, 0.0, 255.0));
    }
}
