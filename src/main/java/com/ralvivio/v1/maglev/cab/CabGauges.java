/*
 * Turns a speed and an acceleration value into cab readouts (km/h, inverter frequency, line
 * voltage) and into sound settings for a motor whine split over BANDS pitch bands plus wind noise.
 * whineOctaves maps speed onto a 0–3 octave scale; whinePitch and whineGain then give each band a
 * pitch and a crossfade weight, and whineMaster scales the whole whine. Every method is static and
 * keeps no state.
 */
package com.ralvivio.v1.maglev.cab;

import com.ralvivio.v1.maglev.RyuseiLimits;

public final class CabGauges {

    public static final int BANDS = 3;
    private static final double LN2 = 0.6931471805599453;

    private CabGauges() {}

    public static int kilometresPerHour(double speedPerTick) {
        // Multiplies the magnitude by 3.6 and rounds, so 25 or -25 both read 90.
        return (int) Math.round(Math.abs(speedPerTick) * 3.6);
    }

    public static double inverterHertz(double speedPerTick) {
        return Math.abs(speedPerTick) / 1.8;
    }

    public static double lineKilovolts(double accelPerTick) {
        // Acceleration is clamped to ±3 before scaling, so the voltage stays between 0.92 and 1.08
        // of LINE_KILOVOLTS; accel 1.5 gives 0.96 of it.
        return RyuseiLimits.LINE_KILOVOLTS * (1.0 - 0.08 * clamp(accelPerTick / 3.0, -1.0, 1.0));
    }

    // 2^x: integer part as a shift, fractional part via a series for e^(f*ln2/2), squared.
    public static double pow2(double x) {
        // The ±60 clamp keeps the shift in the return within a long, so 1L << n cannot overflow.
        double c = clamp(x, -60, 60);
        // n is x rounded to the nearest integer, leaving a fraction in [-0.5, 0.5); for x = 1.5, n
        // = 2 and the fraction is -0.5.
        int n = (int) Math.floor(c + 0.5);
        double z = (c - n) * 0.5 * LN2;
        // Fifth-order series for e^z on half the fraction; squaring it yields 2^fraction, so x =
        // 1.5 gives about 0.7071 * 4 ≈ 2.83.
        double s = 1.0 + z * (1.0 + z * (0.5 + z * (1.0 / 6 + z * (1.0 / 24 + z * (1.0 / 120)))));
        s = s * s;
        return n >= 0 ? s * (1L << n) : s / (1L << -n);
    }

    public static double whineOctaves(double speedPerTick) {
        // Speed equal to WHINE_REFERENCE reaches the 3-octave ceiling; half of it gives 1.5.
        return clamp(3.0 * Math.abs(speedPerTick) / RyuseiLimits.WHINE_REFERENCE, 0, 3);
    }

    private static final double BASE_PITCH = 0.7;

    public static double whinePitch(int band, double octaves) {
        // Each band drops a whole octave per band number, so band 1 at 1 octave plays at exactly
        // BASE_PITCH.
        return BASE_PITCH * pow2(octaves - band);
    }

    public static double whineGain(int band, double octaves) {
        // Band b fades in from b - 0.25 to b + 0.25 and out from b + 0.75 to b + 1.25; for band 1
        // at 1.0 octaves the rise is 0.5.
        double rise = (octaves - (band - 0.25)) / 0.5;
        double fall = (band + 1.25 - octaves) / 0.5;
        // The lowest band has no fade-in and the highest no fade-out, so the ends of the range
        // stay audible.
        if (band <= 0) {
            rise = 1.0;
        }
        if (band >= 2) {
            fall = 1.0;
        }
        return clamp(Math.min(rise, fall), 0.0, 1.0);
    }

    public static double whineMaster(double speedPerTick, double accelPerTick) {
        // Full volume from speed 5 upward; acceleration lifts the level from 0.55 to 1.0 at
        // magnitude 3 or more.
        return clamp(Math.abs(speedPerTick) / 5.0, 0.0, 1.0)
            * (0.55 + 0.45 * Math.min(Math.abs(accelPerTick) / 3.0, 1.0));
    }

    public static double windGain(double speedPerTick) {
        // Rises with the square of speed and hits the 0.8 cap at about 94% of 138.9.
        double t = Math.abs(speedPerTick) / 138.9;
        return Math.min(0.8, 0.9 * t * t);
    }

    public static double windPitch(double speedPerTick) {
        // Pitch climbs linearly from 0.8 at rest to 1.2 at speed 138.9 and beyond.
        return 0.8 + 0.4 * Math.min(Math.abs(speedPerTick) / 138.9, 1.0);
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }
}
