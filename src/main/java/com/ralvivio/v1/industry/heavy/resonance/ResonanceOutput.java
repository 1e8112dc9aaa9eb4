package com.ralvivio.v1.industry.heavy.resonance;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.resources.Identifier;

/**
 * The output buffer.
 *
 * <p>A fixed number of slots, each holding one item type up to that item's
 * own stack size. A slot never mixes two types.
 *
 * <p>Adding is atomic: if a whole batch does not fit, nothing is added.
 */
public final class ResonanceOutput {

	public static final int SLOTS = 4;

	/** One item and how many of it. */
	public record Stack(Identifier item, int count) {}

	private final Identifier[] items = new Identifier[SLOTS];
	private final int[] counts = new int[SLOTS];

	/** Whether a batch would fit, without adding it. */
	public boolean fits(List<Stack> batch, ToIntFunction<Identifier> maxStack) {
		// Trial copies, so a batch that does not fit leaves the real slots untouched.
		Identifier[] trialItems = items.clone();
		int[] trialCounts = counts.clone();
		return place(trialItems, trialCounts, batch, maxStack);
	}

	/** Adds a batch, or adds nothing and returns false. */
	public boolean add(List<Stack> batch, ToIntFunction<Identifier> maxStack) {
		Identifier[] trialItems = items.clone();
		int[] trialCounts = counts.clone();
		if (!place(trialItems, trialCounts, batch, maxStack)) {
			return false;
		}
		// Commit only after the whole batch placed; this is what makes adding atomic.
		System.arraycopy(trialItems, 0, items, 0, SLOTS);
		System.arraycopy(trialCounts, 0, counts, 0, SLOTS);
		return true;
	}

	private static boolean place(Identifier[] items, int[] counts, List<Stack> batch,
			ToIntFunction<Identifier> maxStack) {
		for (Stack stack : batch) {
			int left = stack.count();
			// A stack size below 1 is treated as 1, so a slot can always take at least one item.
			int max = Math.max(1, maxStack.applyAsInt(stack.item()));

			// Fill slots already holding this item first.
			for (int i = 0; i < SLOTS && left > 0; i++) {
				// Partly filled slots of the same item are topped up before any empty slot is
				// opened, so four stacks of 32 with max 64 would still use only as many slots as
				// needed.
				if (stack.item().equals(items[i]) && counts[i] < max) {
					int n = Math.min(left, max - counts[i]);
					counts[i] += n;
					left -= n;
				}
			}
			// Then open empty slots.
			for (int i = 0; i < SLOTS && left > 0; i++) {
				if (items[i] == null) {
					int n = Math.min(left, max);
					items[i] = stack.item();
					counts[i] = n;
					left -= n;
				}
			}
			// Any remainder after every slot is tried fails the whole batch; earlier stacks placed
			// in the trial arrays are discarded by the caller.
			if (left > 0) {
				return false;
			}
		}
		return true;
	}

	public int count(Identifier item) {
		int total = 0;
		for (int i = 0; i < SLOTS; i++) {
			if (item.equals(items[i])) {
				total += counts[i];
			}
		}
		return total;
	}

	/** The non-empty slots as stacks. */
	public List<Stack> stacks() {
		List<Stack> out = new ArrayList<>();
		for (int i = 0; i < SLOTS; i++) {
			if (items[i] != null && counts[i] > 0) {
				out.add(new Stack(items[i], counts[i]));
			}
		}
		return out;
	}

	/** Removes up to this many of one item; the amount actually taken. */
	public int take(Identifier item, int amount) {
		// A negative amount takes nothing.
		int left = Math.max(0, amount);
		int taken = 0;
		for (int i = 0; i < SLOTS && left > 0; i++) {
			if (item.equals(items[i])) {
				int n = Math.min(left, counts[i]);
				counts[i] -= n;
				left -= n;
				taken += n;
				// An emptied slot is freed so it can later hold a different item.
				if (counts[i] == 0) {
					items[i] = null;
				}
			}
		}
		return taken;
	}

	public void clear() {
		for (int i = 0; i < SLOTS; i++) {
			items[i] = null;
			counts[i] = 0;
		}
	}

	public void restore(int slot, Identifier item, int count) {
		if (slot < 0 || slot >= SLOTS) {
			return;
		}
		// A null item or non-positive count empties the slot, keeping item and count consistent.
		if (item == null || count <= 0) {
			items[slot] = null;
			counts[slot] = 0;
			return;
		}
		items[slot] = item;
		counts[slot] = count;
	}

	// ----- slot-by-slot access -----

	public Identifier slotItem(int slot) {
		// No bounds check here, unlike restore; a slot outside 0 to SLOTS - 1 throws.
		return items[slot];
	}

	public int slotCount(int slot) {
		return counts[slot];
	}
}
