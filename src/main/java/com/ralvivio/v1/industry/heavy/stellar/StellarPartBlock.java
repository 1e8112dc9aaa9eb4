package com.ralvivio.v1.industry.heavy.stellar;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One shell block of a star: casing or a port.
 *
 * <p>
 * Knows nothing about formation. The block stores the node type, and breaking it unforms the star that stands on it.
 */
public class StellarPartBlock extends Block implements StellarPart {

    /**
     * Fixed at construction, so kindOf always reports the same node type for this block.
     */
    private final StellarGeometry.Part part;

    public StellarPartBlock(StellarGeometry.Part part, BlockBehaviour.Properties properties) {
        super(properties);
        // Only shell types are accepted. CONTROLLER has its own block, and AIR and OTHER are never
        // blocks of this kind.
        if (part != StellarGeometry.Part.CASING && part != StellarGeometry.Part.FUEL_PORT && part != StellarGeometry.Part.POWER_PORT)
            throw new IllegalArgumentException("a stellar shell block is casing or a port, not " + part);
        this.part = part;
    }

    @Override
    public StellarGeometry.Part part() {
        return part;
    }

    // removing a part unforms the star it belongs to
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // The neighbour update runs first, then the ledger is consulted at this position, which
        // still names the star.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        StellarParts.partRemoved(level, pos);
    }
}
