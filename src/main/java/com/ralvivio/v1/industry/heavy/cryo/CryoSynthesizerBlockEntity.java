/*
 * Binds the SYNTHESIZER type and the synthesizer spec to the shared processor parent and adds
 * nothing more.
 */
package com.ralvivio.v1.industry.heavy.cryo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** See {@link CryoSynthesizerBlock}. */
public class CryoSynthesizerBlockEntity extends CryoProcessorBlockEntity {

	public CryoSynthesizerBlockEntity(BlockPos pos, BlockState state) {
		super(CryoBlockEntities.SYNTHESIZER, CryoSpecs.QUANTUM_CRYO_SYNTHESIZER, pos, state);
	}
}
