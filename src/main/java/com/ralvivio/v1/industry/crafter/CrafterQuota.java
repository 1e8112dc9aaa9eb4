package com.ralvivio.v1.industry.crafter;

/**
 * Anti－hoarding's arithmetic.　Each ingredient kind of a pattern is entitled to a share of the
 * input bus in proportion to the cells it fills.　Pure number － the live containers are
 * {@link CrafterPattern}'s business.　无 Minecraft types.
 */
public final class CrafterQuota {
	/** The input bus. */
	public static final int INPUT_SLOTS = 18;

	/** The pattern grid － a crafting table. */
	public static final int CELLS = 9;

	private CrafterQuota() {
	}

	/** Input slots a kind filling {@code cellsOfKind} of {@code usedCells} pattern cells is entitled to. */
	public static int slots(int cellsOfKind, int usedCells) {
		return slots(INPUT_SLOTS, cellsOfKind, usedCells);
	}

	public static int slots(int inputSlots, int cellsOfKind, int usedCells) {
		// A kind that fills no cell, or an empty pattern, is entitled to nothing.
		if (cellsOfKind <= 0 || usedCells <= 0)
			return 0;
		// Clamping cellsOfKind to usedCells caps a kind at the whole bus.  With 18 slots, 2 of 7
		// used cells gives 18*2/7 = 5, rounded down.
		return inputSlots * Math.min(cellsOfKind, usedCells) / usedCells;
	}

	/**
	 * Items the player may add before this kind's entitlement is full: the kind's slots' worth of
	 * stacks, less the {@code held} items it already has.
	 */
	public static long room(int cellsOfKind, int usedCells, int maxStack, long held) {
		// The long cast keeps slots times stack size from overflowing int; a maxStack below 1
		// counts as 1, and room never goes negative.  For example, 9 slots of 64 with 100 held
		// leaves 476.
		return Math.max(0L, (long) slots(cellsOfKind, usedCells) * Math.max(1, maxStack) - held);
	}

	/** {@link #room} for a bus of {@code inputSlots} slots. */
	public static long room(int inputSlots, int cellsOfKind, int usedCells, int maxStack, long held) {
		return Math.max(0L, (long) slots(inputSlots, cellsOfKind, usedCells) * Math.max(1, maxStack) - held);
	}
}
