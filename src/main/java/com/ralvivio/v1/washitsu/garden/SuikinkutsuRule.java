package com.ralvivio.v1.washitsu.garden;

/**
 * Pure reach rule for the suikinkutsu: which offsets from the tile count as
 * in reach, decidable by a test without a level.
 */
public final class SuikinkutsuRule {

	private SuikinkutsuRule() {
	}

	/** How far from the tile the reach extends sideways and upward, in blocks. */
	public static final int REACH_SIDE_BLOCKS = 2;
	public static final int REACH_UP_BLOCKS = 2;

	/** Below the tile: nothing. */
	public static final int REACH_DOWN_BLOCKS = 0;

	/** Whether an offset from the tile is in reach; the tile itself is not. */
	public static boolean inReach(int dx, int dy, int dz) {
		// REACH_DOWN 0 means only the tile's layer and above; a 5×5 footprint over 3 layers.
		return Math.abs(dx) <= REACH_SIDE_BLOCKS
				&& Math.abs(dz) <= REACH_SIDE_BLOCKS
				&& dy >= REACH_DOWN_BLOCKS
				&& dy <= REACH_UP_BLOCKS
				&& (dx != 0 || dy != 0 || dz != 0);
	}

	/** Number of cells in reach: 74 at the current reach. */
	public static int reachCells() {
		int count = 0;
		// Scans two cells past the widest reach so the count proves inReach stays in bounds.
		int span = Math.max(Math.max(REACH_SIDE_BLOCKS, REACH_UP_BLOCKS), -REACH_DOWN_BLOCKS) + 2;
		for (int dx = -span; dx <= span; dx++) {
			for (int dy = -span; dy <= span; dy++) {
				for (int dz = -span; dz <= span; dz++) {
					if (inReach(dx, dy, dz)) {
						count++;
					}
				}
			}
		}
		return count;
	}

}
