/*
 * Lamp block entity with no fields or overrides; its one constructor hands the type, position and
 * state straight to the base BlockEntity.
 */
package com.ralvivio.v1.washitsu.garden;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Carries nothing yet.
 */
public class WashitsuLampBlockEntity extends BlockEntity {
    public WashitsuLampBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
