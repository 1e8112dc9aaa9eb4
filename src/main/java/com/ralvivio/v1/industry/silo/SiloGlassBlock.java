package com.ralvivio.v1.industry.silo;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glass part of the silo's shell: see-through, and like the casing, removing it unforms the
 * silo it belongs to.
 */
public class SiloGlassBlock extends TransparentBlock implements SiloPart {

    public SiloGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public SiloPattern.Part part() {
        // The part kind the silo pattern expects at this cell.
        return SiloPattern.Part.GLASS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Runs after the vanilla neighbour updates, on every removal including piston moves, so
        // the silo unforms.
        SiloParts.partRemoved(level, pos);
    }
}
