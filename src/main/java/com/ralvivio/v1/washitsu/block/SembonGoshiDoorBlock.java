/*
 * Defines a sliding lattice door that plugs into the shared sliding-panel behaviour by supplying
 * its own block entity type and the shoji slide and close sounds.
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
 * Thousand-rod lattice door — a sliding panel that uses the shoji slide and
 * close sounds.
 */
public class SembonGoshiDoorBlock extends SlidingPanelBlock {
    public SembonGoshiDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<SlidingPanelBlockEntity> blockEntityType() {
        // Returns this door's own registered type, although the type produces the same
        // SlidingPanelBlockEntity class as the shoji screen.
        return OukaBlockEntities.SEMBON_GOSHI_DOOR;
    }

    @Override
    protected SoundEvent openSound() {
        // These are the same sounds ShojiScreenBlock uses; the two blocks differ only in their
        // block entity type.
        return OukaSounds.DOOR_SHOJI_SLIDE;
    }

    @Override
    protected SoundEvent closeSound() {
        return OukaSounds.DOOR_SHOJI_CLOSE;
    }
}
