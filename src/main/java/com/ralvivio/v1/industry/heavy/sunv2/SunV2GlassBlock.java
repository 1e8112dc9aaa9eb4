package com.ralvivio.v1.industry.heavy.sunv2;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glass part of the reactor's shell: see-through, and like the casing, removing it unforms the
 * reactor it belongs to.
 */
public class SunV2GlassBlock extends TransparentBlock implements SunV2Part {

    public SunV2GlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public SunV2Geometry.Part part() {
        return SunV2Geometry.Part.GLASS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        SunV2Parts.partRemoved(level, pos);
    }
}
