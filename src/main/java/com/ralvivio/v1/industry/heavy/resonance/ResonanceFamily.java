package com.ralvivio.v1.industry.heavy.resonance;

/**
 * A block that can stand in the shell of a resonance machine.
 */
public interface ResonanceFamily {

    /** The part this block plays in a machine's shell. */
    ResonancePart part();
}
