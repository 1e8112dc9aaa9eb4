package com.ralvivio.v1.client.washitsu;

/**
 * The randomness behind things on a timer, derived from where they stand rather than from a
 * generator, so the same block always gets the same phase and neighbours do not pulse in
 * lockstep.
 */
public final class ClientCycles {

    private ClientCycles() {}

    /** A stable, non-negative per-block hash of the position and a salt. */
    public static int hash(long blockPos, long salt) {
        // The multiply, shift-xor rounds mix every input bit into the result, so neighbouring
        // positions get unrelated hashes.
        long h = blockPos * -7046029254386353131L + salt * -4417276706812531889L;
        h ^= h >>> 31;
        h *= -4658895280553007687L;
        h ^= h >>> 29;
        h *= -7723592293110705685L;
        h ^= h >>> 32;
        // Masking the sign bit keeps the result in [0, 2^31 - 1].
        return (int) (h & 0x7fffffffL);
    }

    /**
     * Whether {@code packedPos} is on its beat this tick, once every {@code period} ticks with a
     * per-block phase. Follows the game clock, so it freezes while the game is paused.
     */
    public static boolean onBeat(long gameTime, long packedPos, int period) {
        long phase = hash(packedPos, 0L);
        // floorMod stays non-negative for any gameTime, so exactly one tick in each period
        // matches.
        return Math.floorMod(gameTime + phase, period) == 0;
    }

    /**
     * The tick count one block waits before its next action, drawn uniformly from
     * {@code [min, max]} per block and per {@code salt}, with a fixed offset so it does not
     * collide with {@link #onBeat}.
     */
    public static int gap(long packedPos, long salt, int min, int max) {
        // A salt offset that differs from onBeat's salt of 0 keeps the two from sharing a hash.
        long key = 5369127L + salt;
        int avalanched = hash(packedPos, key);
        // The range is inclusive at both ends: min 20, max 40 chooses among 21 values.
        return min + (int) Math.floorMod((long) avalanched, (long) (max - min + 1));
    }

    /** Spreads {@link #hash} across [0, 1), one stable number per (pos, salt). */
    public static double unit(long packedPos, long salt) {
        int h = hash(packedPos, salt);
        // Dividing by 2^31 maps the largest hash just below 1, so the result never reaches 1.
        return h / 2147483648.0;
    }

    /**
     * {@code 1 - depth * noise}: the noise is two value-noise layers on periods {@code period}
     * and {@code 3.7 * period}, blended 65/35. For a non-negative {@code depth} the multiplier
     * never exceeds 1, so it only ever darkens.
     */
    public static double flicker(double elapsedSeconds, long packedPos, double depth, double period) {
        double seconds = elapsedSeconds / period;
        double fast = valueNoise(seconds, packedPos, 101L);
        // The slow layer's longer period gives slow drifts under the faster variation.
        double slow = valueNoise(elapsedSeconds / (period * 3.7), packedPos, 211L);
        // The blended noise is in [0, 1), so the multiplier stays in (1 - depth, 1].
        return 1.0 - depth * (0.65 * fast + 0.35 * slow);
    }

    /** 1-D value noise in [0, 1): smoothstep-blended per-block values on the integer lattice. */
    static double valueNoise(double x, long packedPos, long salt) {
        double cell = Math.floor(x);
        double frac = x - cell;
        // The floor, not truncation, keeps negative x on the right lattice cell.
        long i = (long) cell;
        // Each salt has its own stretch of lattice keys, so the fast and slow layers do not share
        // values.
        double a = unit(packedPos, salt * 1000003L + i);
        double b = unit(packedPos, salt * 1000003L + i + 1L);
        // Smoothstep has zero slope at each lattice point, so the noise has no visible corners
        // there.
        double blend = frac * frac * (3.0 - 2.0 * frac);
        return a + (b - a) * blend;
    }
}
