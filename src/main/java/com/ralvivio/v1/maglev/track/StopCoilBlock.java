package com.ralvivio.v1.maglev.track;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A stop coil: placed, it joins the nearest line in reach as a station, or waits loose for one.
 * A coil that is gone is dropped by the graph's own reconcile pass.
 */
public class StopCoilBlock extends Block {

    public StopCoilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Skipped when the old state was already this block, so a state change in place does not
        // attach the coil twice. Client levels have no graph.
        if (level instanceof ServerLevel server && !oldState.is(this)) {
            TrackGraph.get(server).attachCoil(pos);
        }
    }
}
