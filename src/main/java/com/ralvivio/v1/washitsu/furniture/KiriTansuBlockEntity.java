package com.ralvivio.v1.washitsu.furniture;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The kiri tansu's three drawers of three slots; the drawers slide out while someone has it open. */
public class KiriTansuBlockEntity extends BoxBlockEntity {

    public KiriTansuBlockEntity(BlockPos pos, BlockState state) {
        // Supplies its own open and close sounds. Counting, saving and syncing all come from
        // BoxBlockEntity.
        super(OukaBlockEntities.KIRI_TANSU, pos, state, OukaSounds.TANSU_OPEN, OukaSounds.TANSU_CLOSE);
    }
}
