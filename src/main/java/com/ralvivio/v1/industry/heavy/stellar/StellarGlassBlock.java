package com.ralvivio.v1.industry.heavy.stellar;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glass part of the star's shell: see-through, and like the casing, removing it unforms the
 * star it belongs to.
 */
public class StellarGlassBlock extends TransparentBlock implements StellarPart {

    public StellarGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public StellarGeometry.Part part() {
        return StellarGeometry.Part.GLASS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Neighbours are updated first. Then the star learns a part is gone and unforms. This runs
        // whatever movedByPiston is.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        StellarParts.partRemoved(level, pos);
    }
}
