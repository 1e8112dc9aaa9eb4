package com.ralvivio.v1.industry.thermal;

/**
 * Tuning values of the TPV thermal cell: scan size, output range and the
 * heat weights of the scanned blocks.
 */
public final class TpvThermalTuning {

	private TpvThermalTuning() {}

	/** Scan half-extent in blocks: a 5×5×5 box. */
	public static final int SCAN_RADIUS = 2;
	/**
	 * 5 * 5 * 5 = 125 cells.
	 */
	public static final int SCAN_CELLS = (2 * SCAN_RADIUS + 1) * (2 * SCAN_RADIUS + 1) * (2 * SCAN_RADIUS + 1);

	/** Output in MJ/tick in the Nether with no heat sources. */
	public static final long NETHER_BASELINE_MJ = 80;

	/** Output in MJ/tick with a fully heated scan box. */
	public static final long PEAK_MJ = 2_400;

	/** Heat weights of lava, magma blocks and fire. */
	public static final double WEIGHT_LAVA = 1.0;
	public static final double WEIGHT_MAGMA = 0.5;
	public static final double WEIGHT_FIRE = 0.25;

	/**
	 * The heated fraction of the scan box from its weight sum: zero when
	 * nothing is found, one at {@link #SCAN_CELLS}.
	 */
	public static double sourceFraction(final double weightSum) {
		// The negated test also sends NaN to zero.
		if (!(weightSum > 0.0)) {
			return 0.0;
		}
		// The fraction reaches one only at a sum of 125, i.e. a box full of lava; magma or fire
		// alone reach 0.5 or 0.25 at most.
		return Math.min(1.0, weightSum / SCAN_CELLS);
	}

	/**
	 * Output in MJ/tick: the baseline (Nether only) raised towards
	 * {@link #PEAK_MJ} by the heated fraction.
	 */
	public static long megajoulesPerTick(final boolean nether, final double weightSum) {
		final long base = nether ? NETHER_BASELINE_MJ : 0L;
		final double f = sourceFraction(weightSum);
		// In the Nether with half the box heated: 80 + 2320 * 0.5 = 1240 MJ per tick.
		return Math.round((double) base + (double) (PEAK_MJ - base) * f);
	}

	/** The same output in joules per tick. */
	public static long joulesPerTick(final boolean nether, final double weightSum) {
		// The peak of 2400 MJ becomes 2.4e9 J, well within a long.
		return megajoulesPerTick(nether, weightSum) * 1_000_000L;
	}
}
