package com.ralvivio.v1.industry.heavy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A heavy machine that is not a recipe: it owns {@code work()} and
 * {@code status()}, and gets its start, done and stop cues from here.
 */
public abstract class HeavyCustomBlockEntity extends HeavyMachineBlockEntity {
    protected HeavyCustomBlockEntity(BlockEntityType<?> type, ProcessSpec spec, BlockPos pos, BlockState blockState) {
        super(type, spec, pos, blockState);
    }

    /** Plays the machine's declared start cue. */
    protected final void cueStart() {
        // The first argument is a per-cue slot, 0, 1 or 2, one for each of the start, done and
        // stop cues.
        playCue(CUE_START, spec().cues().start(), 40, 0.6f, 0.95f);
    }

    protected final void cueDone() {
        playCue(CUE_DONE, spec().cues().done(), 10, 0.6f, 0.95f);
    }

    protected final void cueStop() {
        playCue(CUE_STOP, spec().cues().stop(), 40, 0.5f, 0.95f);
    }
}
