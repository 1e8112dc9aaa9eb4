package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.hanging.BambooSudareBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The misu blind: a court blind that hangs and rolls like the {@link BambooSudareBlock}, with its own
 * block entity type so it draws with its own model.
 */
public class MisuBlindBlock extends BambooSudareBlock {

    public MisuBlindBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The same block entity class is used, but with the misu type, so the renderer bound to
        // that type draws it.
        return new BambooSudareBlockEntity(OukaBlockEntities.MISU_BLIND, pos, state);
    }
}
