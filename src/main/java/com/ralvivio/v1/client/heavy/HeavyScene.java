package com.ralvivio.v1.client.heavy;

import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;

import net.minecraft.core.Direction;

/**
 * The render-thread copy of the machine's state, for the frame being built.
 *
 * <p>Made once per machine and refilled each frame.
 */
public final class HeavyScene {

    /** The machine's load at the frame's partial tick. */
    public float load;
    /**
     * The machine's progress fraction, copied on each fill.
     */
    public float progress;
    /** Whether the machine is running. */
    public boolean running;
    /** Whether the machine is waiting. */
    public boolean waiting;
    /** The direction the machine's front faces, for landing core-local geometry in the world. */
    public Direction facing = Direction.NORTH;

    /** Copies the machine's current state. */
    public void fill(HeavyMachineBlockEntity machine, float partialTick) {
        load = machine.load(partialTick);
        progress = machine.progressFraction();
        running = machine.running();
        // Waiting is read from the machine's state, while running comes from the machine directly.
        waiting = machine.state().waiting();
        facing = machine.facing();
    }
}
