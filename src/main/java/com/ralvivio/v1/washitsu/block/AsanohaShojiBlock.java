/*
 * Plugs a shoji panel into the shared sliding-panel behaviour by answering three hooks: its own
 * registered block-entity type, and the shoji slide and close sounds. Sliding, state and
 * interaction all come from SlidingPanelBlock.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Asanoha shoji (麻の葉障子) — a sliding panel. */
public class AsanohaShojiBlock extends SlidingPanelBlock {
    public AsanohaShojiBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override protected BlockEntityType<SlidingPanelBlockEntity> blockEntityType() { return OukaBlockEntities.ASANOHA_SHOJI; }
    @Override protected SoundEvent openSound() { return OukaSounds.DOOR_SHOJI_SLIDE; }
    @Override protected SoundEvent closeSound() { return OukaSounds.DOOR_SHOJI_CLOSE; }
}
