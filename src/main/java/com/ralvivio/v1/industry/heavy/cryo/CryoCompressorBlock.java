/*
 * Builds the Cryo Compressor block on the shared heavy-machine block, with its layout and process
 * both taken from CryoSpecs.CRYO_COMPRESSOR. A block-state property numbers each part of that
 * layout. Only the base part gets a CryoCompressorBlockEntity and a ticker, which forwards to the
 * client or server tick in CryoProcessorBlockEntity.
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

/** The Cryo Compressor, a 2×2×2 multiblock; only the base part carries the block entity and
 * ticks. */
public class CryoCompressorBlock extends HeavyMachineBlock {

	/**
	 * Read from the spec so the block's parts and the machine's process always use the same
	 * layout.
	 */
	public static final PartLayout LAYOUT = CryoSpecs.CRYO_COMPRESSOR.layout();

	/**
	 * One value per part, from 0 to parts() - 1; a layout with 8 parts, for example, gives values
	 * 0 to 7.
	 */
	public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

	public CryoCompressorBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public MapCodec<CryoCompressorBlock> codec() {
		// The codec rebuilds the block from its properties through the same constructor.
		return simpleCodec(CryoCompressorBlock::new);
	}

	@Override
	public ProcessSpec spec() {
		return CryoSpecs.CRYO_COMPRESSOR;
	}

	@Override
	public IntegerProperty partProperty() {
		return PART;
	}

	@Override
	protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
		return new CryoCompressorBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Non-base parts get no ticker, so the multiblock ticks once per game tick and not once
		// per part.
		if (!isBase(state))
			return null;
		// createTickerHelper gives a ticker only when the requested type is COMPRESSOR, and null
		// for any other type; the side decides which static tick runs.
		return level.isClientSide()
				? createTickerHelper(type, CryoBlockEntities.COMPRESSOR, (lvl, p, s, be) -> CryoProcessorBlockEntity.clientTick(lvl, p, s, be))
				: createTickerHelper(type, CryoBlockEntities.COMPRESSOR, (lvl, p, s, be) -> CryoProcessorBlockEntity.serverTick(lvl, p, s, be));
	}
}
