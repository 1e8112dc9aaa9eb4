package com.ralvivio.v1.oke.spring;

/**
 * Deterministic signed noise for shot perturbations: the same (seed, shot, salt) always
 * gives the same value in [-1, 1], so every client computes the same kick for a shot
 * without sharing random state. The salt separates independent streams (channels, roll,
 * climb) for one shot.
 */
public final class SpringJitter {
    private SpringJitter() {
    }

    /** A value in [-1, 1] hashed from the three inputs. */
    public static double signed(final int seed, final int shot, final int salt) {
        // seed widens to long before the multiply, so the product keeps 64 bits.
        long h = seed * 0x9E3779B97F4A7C15L;
        // The inputs are mixed in turn, so swapping shot and salt gives a different value.
        h ^= shot * 0xC2B2AE3D27D4EB4FL + (h << 6) + (h >>> 2);
        h ^= salt * 0x165667B19E3779F9L + (h << 6) + (h >>> 2);
        // SplitMix64 finaliser spreads the bits before the top 53 become a fraction.
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 53 bits give [0, 1), then times 2 minus 1: -1 can come out, 1 cannot.
        return (h >>> 11) * 0x1.0p-53 * 2.0 - 1.0;
    }
}
