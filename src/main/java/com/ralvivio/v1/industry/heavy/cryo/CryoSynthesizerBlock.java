/*
 * Builds the Quantum Cryo Synthesizer block on the shared heavy-machine block, with its layout and
 * process both drawn from CryoSpecs.QUANTUM_CRYO_SYNTHESIZER. A block-state property tells the
 * parts of that layout apart. Only the base part gets a CryoSynthesizerBlockEntity and a ticker
 * that forwards to CryoProcessorBlockEntity.
 */
package com.ralvivio.v1.industry.heavy.cryo;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlock;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/** The Quantum Cryo Synthesizer, a 3×3×3 multiblock; only the base part carries the block entity
 * and ticks. */
public class CryoSynthesizerBlock extends HeavyMachineBlock {

	/**
	 * Taken from the spec so the block's part count and the process layout cannot drift apart.
	 */
	public static final PartLayout LAYOUT = CryoSpecs.QUANTUM_CRYO_SYNTHESIZER.layout();

	/**
	 * Ranges from 0 to parts() - 1, one value per part; a layout with 27 parts, for example, gives
	 * values 0 to 26.
	 */
	public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

	public CryoSynthesizerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public MapCodec<CryoSynthesizerBlock> codec() {
		// The block is rebuilt from its properties alone, through the same constructor.
		return simpleCodec(CryoSynthesizerBlock::new);
	}

	@Override
	public ProcessSpec spec() {
		return CryoSpecs.QUANTUM_CRYO_SYNTHESIZER;
	}

	@Override
	public IntegerProperty partProperty() {
		return PART;
	}

	@Override
	protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
		return new CryoSynthesizerBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Parts other than the base return null, so the structure ticks through a single block
		// entity only.
		if (!isBase(state))
			return null;
		// The ticker exists only when the asked-for type is SYNTHESIZER, and is null otherwise;
		// client and server each get their own static tick.
		return level.isClientSide()
				? createTickerHelper(type, CryoBlockEntities.SYNTHESIZER, (lvl, p, s, be) -> CryoProcessorBlockEntity.clientTick(lvl, p, s, be))
				: createTickerHelper(type, CryoBlockEntities.SYNTHESIZER, (lvl, p, s, be) -> CryoProcessorBlockEntity.serverTick(lvl, p, s, be));
	}
}
