/*
 * Specialises the shared sliding-panel behaviour for a rain shutter by answering three hooks: the
 * block-entity type its panels use, and the sounds played when the panel opens and when it closes.
 * Sliding, state and interaction all come from SlidingPanelBlock.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** An amado — a timber rain shutter (雨戸) that slides open and shut. */
public class AmadoShutterBlock extends SlidingPanelBlock {
    public AmadoShutterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override protected BlockEntityType<SlidingPanelBlockEntity> blockEntityType() { return OukaBlockEntities.AMADO_SHUTTER; }
    @Override protected SoundEvent openSound() { return OukaSounds.DOOR_AMADO_SLIDE; }
    @Override protected SoundEvent closeSound() { return OukaSounds.DOOR_AMADO_CLOSE; }
}
