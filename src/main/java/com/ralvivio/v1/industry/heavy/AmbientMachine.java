package com.ralvivio.v1.industry.heavy;

import net.minecraft.sounds.SoundEvent;

import org.jspecify.annotations.Nullable;

/**
 * A machine with a recurring ambient cue while it works.
 */
public interface AmbientMachine {
    /** Whether the machine is working right now. */
    boolean ambientActive();

    /** The machine's current load, scaling the cue. */
    float ambientLoad();

    /** The loop to hold; null for a machine that has nothing to play. */
    @Nullable SoundEvent ambientCue();

    /** Loop length in ticks. */
    int ambientEvery();

    /** Per-machine phase so a row of machines doesn't play as one. */
    long ambientPhase();
}
