package com.ralvivio.v1.industry.cryo;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity of a {@link BecCryoIceBlock}; it holds no state of its own and does not tick. */
public class BecCryoIceBlockEntity extends BlockEntity {

    public BecCryoIceBlockEntity(BlockPos pos, BlockState state) {
        // Bound to the BEC_CRYO_ICE type; it saves and loads nothing beyond what BlockEntity
        // itself does.
        super(OukaBlockEntities.BEC_CRYO_ICE, pos, state);
    }
}
