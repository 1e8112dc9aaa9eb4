package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProviderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The Cleanroom filter unit's block entity, a provider running the Cleanroom spec. */
public class CleanroomFilterUnitBlockEntity extends HeavyProviderBlockEntity {

    /**
     * The type and spec passed here must be the same pair the block uses, or the ticker built in
     * getTicker would not match this entity.
     */
    public CleanroomFilterUnitBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntitiesB5.CLEANROOM, Tier3Specs.CLEANROOM, pos, state);
    }
}
