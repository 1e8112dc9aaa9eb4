/*
 * A fixed-kind shell block: it reports casing or port to the silo fingerprint, and once it leaves
 * the world it hands its position to the ledger lookup so the owning formed silo, if any, is
 * unformed.
 */
package com.ralvivio.v1.industry.silo;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A plain silo shell block: the <b>Vault Casing</b> or the <b>Port</b>. Removing
 * one unforms the silo it belongs to.
 */
public class SiloPartBlock extends Block implements SiloPart {

    private final SiloPattern.Part part;

    public SiloPartBlock(SiloPattern.Part part, BlockBehaviour.Properties properties) {
        super(properties);
        // Only casing and port are allowed here; glass, controller, air and other kinds are
        // refused at construction.
        if (part != SiloPattern.Part.CASING && part != SiloPattern.Part.PORT) {
            throw new IllegalArgumentException("a silo part block is casing or a port, not " + part);
        }
        this.part = part;
    }

    @Override
    public SiloPattern.Part part() {
        return part;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // The ledger lookup is by position, so it still finds the silo after the block is gone,
        // and it unforms the whole silo with a sound.
        SiloParts.partRemoved(level, pos);
    }
}
