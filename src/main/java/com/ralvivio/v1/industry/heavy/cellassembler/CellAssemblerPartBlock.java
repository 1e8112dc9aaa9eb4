package com.ralvivio.v1.industry.heavy.cellassembler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A part that is exactly one block and nothing more: casing and ports
 * carry no behaviour of their own, so a subclass per part kind would be
 * empty. Its only reaction is that a shell part breaking dismantles the
 * whole assembler.
 */
public class CellAssemblerPartBlock extends Block implements CellAssemblerPart {
    private final CellAssemblerGeometry.Part part;

    public CellAssemblerPartBlock(CellAssemblerGeometry.Part part, BlockBehaviour.Properties properties) {
        super(properties);
        // Only shell kinds are allowed here; the controller, AIR and OTHER have their own
        // handling.
        if (part != CellAssemblerGeometry.Part.CASING
                && part != CellAssemblerGeometry.Part.INPUT_PORT
                && part != CellAssemblerGeometry.Part.OUTPUT_PORT) {
            throw new IllegalArgumentException("a cell assembler shell block is casing or a port, not " + part);
        }
        this.part = part;
    }

    @Override
    public CellAssemblerGeometry.Part part() {
        return part;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Runs for every removal, so a piston move or a replacement also dismantles the assembler,
        // not only a player's break.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        CellAssemblerParts.partRemoved(level, pos);
    }
}
