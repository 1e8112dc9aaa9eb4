package com.ralvivio.v1.washitsu.furniture;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The urushi jubako's three tiers of three slots; the lid lifts while someone has it open. */
public class UrushiJubakoBlockEntity extends BoxBlockEntity {

    public UrushiJubakoBlockEntity(BlockPos pos, BlockState state) {
        // Only the block entity type and the sounds differ from the kiri tansu. Counting, saving
        // and syncing come from BoxBlockEntity.
        super(OukaBlockEntities.URUSHI_JUBAKO, pos, state, OukaSounds.JUBAKO_OPEN, OukaSounds.JUBAKO_OPEN);
    }
}
