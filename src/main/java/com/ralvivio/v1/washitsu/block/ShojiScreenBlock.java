/*
 * Defines a shoji screen that plugs into the shared sliding-panel behaviour by supplying its own
 * block entity type and the shoji slide and close sounds.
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
 * Shoji screen — a sliding paper panel with the shoji slide and close sounds.
 */
public class ShojiScreenBlock extends SlidingPanelBlock {
    public ShojiScreenBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<SlidingPanelBlockEntity> blockEntityType() {
        // Returns the screen's own registered type, which produces the shared
        // SlidingPanelBlockEntity class.
        return OukaBlockEntities.SHOJI_SCREEN;
    }

    @Override
    protected SoundEvent openSound() {
        // These are the same sounds SembonGoshiDoorBlock uses; the two blocks differ only in their
        // block entity type.
        return OukaSounds.DOOR_SHOJI_SLIDE;
    }

    @Override
    protected SoundEvent closeSound() {
        return OukaSounds.DOOR_SHOJI_CLOSE;
    }
}
