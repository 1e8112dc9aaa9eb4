package com.ralvivio.v1.industry.vault;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glass part of the vault's shell: see-through, and like the casing, removing it unforms the
 * vault it belongs to.
 */
public class VaultGlassBlock extends TransparentBlock implements VaultPart {

    public VaultGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VaultPattern.Part part() {
        return VaultPattern.Part.GLASS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // This also runs when a piston moves the glass, which unforms the vault just the same. It
        // runs after the usual neighbour updates.
        VaultParts.partRemoved(level, pos);
    }
}
