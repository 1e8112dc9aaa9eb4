/*
 * Defines a see-through block that names itself the GLASS part of the cell assembler's geometry
 * and, when it leaves a server level, passes the level and its position to
 * CellAssemblerParts.partRemoved.
 */
package com.ralvivio.v1.industry.heavy.cellassembler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glass part of the cell assembler's shell: see-through, and like the casing, breaking it
 * dismantles the whole assembler.
 */
public class CellAssemblerGlassBlock extends TransparentBlock implements CellAssemblerPart {

    public CellAssemblerGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public CellAssemblerGeometry.Part part() {
        return CellAssemblerGeometry.Part.GLASS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Comes after the superclass call so the usual neighbour effects of removal still happen
        // first.
        CellAssemblerParts.partRemoved(level, pos);
    }
}
