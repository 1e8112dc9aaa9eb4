package com.ralvivio.v1.sorcery.sight;

/**
 * The sorcery sights the spirit vein can open, plus {@link #NONE}.
 *
 * <p>A sight a player has not opened is simply skipped when cycling.
 */
public enum Sight {
    NONE(0),
    STILLNESS(1 << 0),
    KEEN(1 << 1);

    private final int bit;

    Sight(int bit) {
        this.bit = bit;
    }

    /** The bit this sight occupies in the opened-sights mask. */
    public int bit() {
        return bit;
    }

    /**
     * Advances to the next sight this spirit has opened, skipping the rest and
     * wrapping through {@link #NONE}.
     */
    public Sight next(int openedSights) {
        for (int step = 1; step <= 3; step++) {
            // Modulo 3 wraps over all three constants; adding a sight needs this and the loop
            // bound changed to the new count.
            Sight candidate = values()[(ordinal() + step) % 3];
            // NONE is always accepted, so with no sight opened the next mode is always NONE.
            if (candidate == NONE || (openedSights & candidate.bit()) != 0) {
                return candidate;
            }
        }
        return NONE;
    }
}
