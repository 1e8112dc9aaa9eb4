package com.ralvivio.v1.washitsu.furniture;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for tableware placements. It holds no state; it exists so GeckoLib has an animatable
 * to render these blocks from.
 */
public class TablewareBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * The cache is required by GeoBlockEntity even though no controllers register animations.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The type is passed in instead of fixed, so one class can serve several tableware block
     * entity types.
     */
    public TablewareBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No controllers to register.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
