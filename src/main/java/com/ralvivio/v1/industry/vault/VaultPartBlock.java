/*
 * Defines the block used for the vault's casing and port parts. It reports its kind through
 * VaultPart. The constructor allows only those two kinds. Whenever the block is removed, it runs
 * the normal neighbour updates first and then passes the position to VaultParts.
 */
package com.ralvivio.v1.industry.vault;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A structural part of the vault: {@code CASING} or {@code PORT}. Every removal of
 * the block is handed to {@link VaultParts#partRemoved}.
 */
public class VaultPartBlock extends Block implements VaultPart {

    private final VaultPattern.Part part;

    public VaultPartBlock(VaultPattern.Part part, BlockBehaviour.Properties properties) {
        super(properties);
        // Any other part kind, such as air, is rejected when the block is built, so part() only
        // ever returns CASING or PORT.
        if (part != VaultPattern.Part.CASING && part != VaultPattern.Part.PORT) {
            throw new IllegalArgumentException("a vault part block is casing or a port, not " + part);
        }
        this.part = part;
    }

    @Override
    public VaultPattern.Part part() {
        return part;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Called after the super call, so neighbours are updated before the vault is told this
        // part is gone.
        VaultParts.partRemoved(level, pos);
    }
}
