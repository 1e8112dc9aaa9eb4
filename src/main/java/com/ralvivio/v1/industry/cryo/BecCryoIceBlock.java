package com.ralvivio.v1.industry.cryo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** BEC cryo ice: the coldest of the cryo ices, a full block carrying a {@link BecCryoIceBlockEntity}. */
public class BecCryoIceBlock extends Block implements EntityBlock {

    public BecCryoIceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BecCryoIceBlockEntity(pos, state);
    }
}
