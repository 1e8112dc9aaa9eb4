package com.ralvivio.v1.industry.synthesizer;

/**
 * Deterministic side yields of the cobblestone synthesizer. Each conversion independently
 * rolls a ~10% iron bonus and a ~3% gold bonus from a mixed stream of (controller position,
 * conversion count) — identical for identical input, so no RNG state needs to be persisted.
 */
public final class SynthesizerYield {

    /** Iron-gate probability in per-mille: [0, 100) → ~10%. */
    public static final int IRON_PER_MILLE = 100;

    /** Independent gold-gate probability in per-mille: [0, 30) → ~3%. */
    public static final int GOLD_PER_MILLE = 30;

    private SynthesizerYield() {
    }

    /** The two independent gates for one conversion: iron, then gold. */
    public record Bonus(boolean iron, boolean gold) {
        public static final Bonus NONE = new Bonus(false, false);

        public boolean any() {
            return iron || gold;
        }
    }

    /** The SplitMix64 finalizer. */
    static long mix(long z) {
        // The mixing steps and constants must stay fixed, or the same position and count give
        // different bonuses.
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * The bonus for the {@code conversions}-th conversion of a controller at {@code pos}. The
     * state is {@code pos * golden + conversions}, run through the SplitMix64 finalizer.
     */
    public static Bonus bonus(long pos, long conversions) {
        // The golden-ratio multiplier spreads positions apart, so neighbouring controllers with
        // equal counts get different streams.
        long r = mix(pos * 0x9E3779B97F4A7C15L + conversions);
        // Unsigned residue mod 1000 so negative words still map into [0, 1000).
        boolean iron = Long.remainderUnsigned(r, 1000) < IRON_PER_MILLE;
        // The second gate re-mixes the first gate word with a fixed constant.
        long r2 = mix(r ^ 0x632BE59BD9B4E019L);
        boolean gold = Long.remainderUnsigned(r2, 1000) < GOLD_PER_MILLE;
        // The common no-bonus case reuses the shared NONE instance.
        return !iron && !gold ? Bonus.NONE : new Bonus(iron, gold);
    }
}
