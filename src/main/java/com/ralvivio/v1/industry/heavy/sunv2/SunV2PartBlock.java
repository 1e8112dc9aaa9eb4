package com.ralvivio.v1.industry.heavy.sunv2;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The sun V2's three part blocks: casing, fuel port, and power port.
 *
 * <p>A part carries no block state; the only thing that differs between them is the answer {@link #part()}
 * gives the matcher. Breaking one unforms the reactor that owns it, looked up through {@link SunV2Ledger#at},
 * so a part that belongs to no reactor breaks for nothing.
 */
public class SunV2PartBlock extends Block implements SunV2Part {

    private final SunV2Geometry.Part part;

    public SunV2PartBlock(SunV2Geometry.Part part, BlockBehaviour.Properties properties) {
        super(properties);
        // Only the three shell kinds are accepted; air, controller and other kinds are refused at
        // construction.
        if (part != SunV2Geometry.Part.CASING && part != SunV2Geometry.Part.FUEL_PORT && part != SunV2Geometry.Part.POWER_PORT) {
            throw new IllegalArgumentException("a sun V2 shell block is casing or a port, not " + part);
        }
        this.part = part;
    }

    @Override
    public SunV2Geometry.Part part() {
        return part;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Neighbours are updated first; the ledger is then told so the owning reactor, if any,
        // unforms.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        SunV2Parts.partRemoved(level, pos);
    }
}
