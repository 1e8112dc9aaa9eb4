/*
 * Plugs this panel's block entity type and its slide and close sounds into SlidingPanelBlock,
 * which supplies the rest of the door behaviour.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 菱格子障子 — diamond-lattice shoji. Behaves like every other
 * {@link SlidingPanelBlock}, with its own block entity type and the shoji
 * sounds.
 */
public class HishiGoshiShojiBlock extends SlidingPanelBlock {

    public HishiGoshiShojiBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<SlidingPanelBlockEntity> blockEntityType() {
        return OukaBlockEntities.HISHI_GOSHI_SHOJI;
    }

    @Override
    protected SoundEvent openSound() {
        return OukaSounds.DOOR_SHOJI_SLIDE;
    }

    /**
     * Closing plays its own event, separate from the sliding sound used for opening.
     */
    @Override
    protected SoundEvent closeSound() {
        return OukaSounds.DOOR_SHOJI_CLOSE;
    }
}
