package com.ralvivio.v1.industry.quarry;

import java.util.List;

/**
 * A weighted table of yields. A row says how often an item is picked and how many come at once.
 *
 * <p>
 * A pick is a pure function of the position and the cycle, so asking twice gives the same answer. The inputs are
 * combined with a large odd constant and mixed with a splitmix64 finalizer.
 *
 * @param <I> the picked yield
 */
public final class QuarryYield<I> {
	/**
	 * Ticks per pick cycle.
	 */
	public static final int CYCLE_TICKS = 40;

	/**
	 * A table row. Weight is relative, and the count is rolled between min and max.
	 *
	 * @param <I> the picked yield
	 */
	public record Entry<I>(I item, int weight, int min, int max) {
		/**
		 * Rows are checked when built. A zero or negative weight, a min under 1, or a max under
		 * the min throws here.
		 */
		public Entry {
			if (weight <= 0 || min < 1 || max < min) {
				throw new IllegalArgumentException(
						"a yield entry needs weight > 0 and 1 <= min <= max: " + item + " " + weight + " " + min
								+ ".." + max);
			}
		}
	}

	/**
	 * A picked item and its count.
	 *
	 * @param <I> the picked yield
	 */
	public record Pick<I>(I item, int count) {

	}

	private final List<Entry<I>> entries;
	private final int total;

	public QuarryYield(List<Entry<I>> entries) {
		this.entries = List.copyOf(entries);

		int sum = 0;
		// addExact throws if the summed weights pass Integer.MAX_VALUE, instead of wrapping to a
		// wrong total.
		for (Entry<I> e : this.entries) sum = Math.addExact(sum, e.weight());

		total = sum;
	}

	public boolean empty() {
		return entries.isEmpty();
	}

	/**
	 * A splitmix64 finalizer.
	 */
	static long mix(long z) {
		z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
		z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
		return z ^ (z >>> 31);
	}

	/**
	 * The pick for {@code pos} at {@code cycle}, or {@code null} when the table is empty.
	 */
	public Pick<I> pick(long pos, long cycle) {
		if (entries.isEmpty()) return null;

		// The position is scaled by a large odd constant before the cycle is added. This stops
		// nearby positions and cycles from landing on the same input to the mixer.
		long r = mix(pos * -7_046_029_254_386_353_131L + cycle);
		// An unsigned remainder keeps the roll in 0..total-1 even when the mixed value is
		// negative. Because every weight is positive, total is above zero once the empty case has
		// returned.
		int roll = (int) Long.remainderUnsigned(r, total);

		for (Entry<I> e : entries) {
			if (roll < e.weight()) {
				// The count comes from a second mix of the same value, so it does not depend on
				// which row the first roll picked. For example, with min 2 and max 5 the count is
				// 2 plus r2 mod 4, which gives 2 to 5.
				long r2 = mix(r ^ 0x632be59bd9b4e019L);
				int count = e.min() + (int) Long.remainderUnsigned(r2, e.max() - e.min() + 1);

				return new Pick<>(e.item(), count);
			}

			// Each row takes the next weight-sized slice of the roll. With weights 3 and 1, rolls
			// 0 to 2 pick the first row and roll 3 picks the second.
			roll -= e.weight();
		}

		// The loop never reaches this point, since the roll is always below the sum of the
		// weights.
		throw new IllegalStateException("the roll ran past the table");
	}

	public List<Entry<I>> entries() {
		return entries;
	}

	public int totalWeight() {
		return total;
	}
}
