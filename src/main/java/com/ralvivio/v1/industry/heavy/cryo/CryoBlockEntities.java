/*
 * Registers the two Cryo block-entity types in the built-in block-entity registry when the class
 * initialises. Each type pairs a block-entity constructor with the single block it may sit on, and
 * the machine blocks hand these types to their tickers to match block entities.
 */
package com.ralvivio.v1.industry.heavy.cryo;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Block-entity registration for the Cryo machines. Calling {@link #init()} forces the static
 * registrations to run. */
public final class CryoBlockEntities {

	/**
	 * Only a block entity standing on OukaBlocks.CRYO_COMPRESSOR is valid for this type, and
	 * CryoCompressorBlock.getTicker checks against it.
	 */
	public static final BlockEntityType<CryoCompressorBlockEntity> COMPRESSOR = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			OukaMod.id("cryo_compressor"),
			new BlockEntityType<>(CryoCompressorBlockEntity::new, Set.of(OukaBlocks.CRYO_COMPRESSOR)));

	public static final BlockEntityType<CryoSynthesizerBlockEntity> SYNTHESIZER = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			OukaMod.id("quantum_cryo_synthesizer"),
			new BlockEntityType<>(CryoSynthesizerBlockEntity::new, Set.of(OukaBlocks.QUANTUM_CRYO_SYNTHESIZER)));

	private CryoBlockEntities() {
	}

	/**
	 * The body is empty; calling it loads the class, which runs both field initialisers above and
	 * so both registrations.
	 */
	public static void init() {
	}
}
