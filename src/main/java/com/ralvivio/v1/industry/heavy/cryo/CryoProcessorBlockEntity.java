/*
 * Gives the Cryo Compressor and Quantum Cryo Synthesizer block entities one parent that passes
 * their type and spec on to the heavy processor. It keeps no state of its own. Its two static tick
 * methods forward unchanged to HeavyMachineBlockEntity, so both blocks' tickers call the same code
 * on each side.
 */
package com.ralvivio.v1.industry.heavy.cryo;

import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;
import com.ralvivio.v1.industry.heavy.ProcessSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The shared base for {@link CryoCompressorBlockEntity} and {@link CryoSynthesizerBlockEntity}:
 * a heavy processor whose ticks delegate to {@link HeavyMachineBlockEntity}.
 */
public abstract class CryoProcessorBlockEntity extends HeavyProcessorBlockEntity {

	protected CryoProcessorBlockEntity(BlockEntityType<?> type, ProcessSpec spec, BlockPos pos, BlockState state) {
		super(type, spec, pos, state);
	}

	/**
	 * Client side only; the block hands this out just for its base part.
	 */
	public static void clientTick(Level level, BlockPos pos, BlockState state, CryoProcessorBlockEntity be) {
		HeavyMachineBlockEntity.clientTick(level, pos, state, be);
	}

	/**
	 * Server side only; any processing the heavy machine does runs from here.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, CryoProcessorBlockEntity be) {
		HeavyMachineBlockEntity.serverTick(level, pos, state, be);
	}
}
