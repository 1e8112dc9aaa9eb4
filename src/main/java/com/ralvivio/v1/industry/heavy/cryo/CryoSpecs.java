package com.ralvivio.v1.industry.heavy.cryo;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

/**
 * Process specs for the Cryo machines: the Cryo Compressor and the Quantum Cryo Synthesizer.
 */
public final class CryoSpecs {

	/** Water one compressor cycle consumes. */
	public static final long COMPRESSOR_WATER = 250 * 16L;

	/** Energy draw of the compressor. */
	public static final long COMPRESSOR_DRAW = 250_000L;

	/** Energy draw of the synthesizer. */
	public static final long SYNTHESIZER_DRAW = 4_000_000L;

	/** The compressor is a 2×2×2 multiblock. */
	public static final int COMPRESSOR_SIZE = 2;
	/** The synthesizer is a 3×3×3 multiblock. */
	public static final int SYNTHESIZER_SIZE = 3;

	/** One {@link CryoCompressorBlock}: one input slot, one output slot, water per cycle. */
	public static final ProcessSpec CRYO_COMPRESSOR = ProcessSpec.processor(
					"cryo_compressor", PartLayout.centred(COMPRESSOR_SIZE, COMPRESSOR_SIZE, COMPRESSOR_SIZE), COMPRESSOR_DRAW)
			.slots(1, 1)
			.waterPerCycle(COMPRESSOR_WATER)
			.cues(new ProcessSpec.Cues(() -> OukaSounds.CARBIDE_FORGE_HUM, 40, null, null, () -> OukaSounds.HEAVY_STALL))
			.build();

	/** One {@link CryoSynthesizerBlock}: three input slots, one output slot. */
	public static final ProcessSpec QUANTUM_CRYO_SYNTHESIZER = ProcessSpec.processor(
					"quantum_cryo_synthesizer", PartLayout.centred(SYNTHESIZER_SIZE, SYNTHESIZER_SIZE, SYNTHESIZER_SIZE), SYNTHESIZER_DRAW)
			.slots(3, 1)
			.cues(new ProcessSpec.Cues(() -> OukaSounds.CARBIDE_FORGE_HUM, 40, null, null, () -> OukaSounds.HEAVY_STALL))
			.build();

	private CryoSpecs() {
	}
}
