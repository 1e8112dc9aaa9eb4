package com.ralvivio.v1.industry.hopper;

import com.ralvivio.v1.industry.transfer.KindIndex;

import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

/**
 * <b>Where a hopper's next item comes from.</b>
 *
 * <p>Each call walks the indexed kinds from a cursor, wrapping around
 * once to the start, until a kind is accepted or the look budget is
 * spent. When the budget runs out on a miss, the returned cursor lets
 * the next call continue where this one stopped.</p>
 */
public final class HopperIntake {

	/** The look budget for one call. */
	public static final int LOOKS_PER_TICK = 64;

	private HopperIntake() {}

	/**
	 * The accepted kind, or null, plus the cursor to remember for the
	 * next look. Both null: no indexed kind passes.
	 */
	public record Pick<T>(@Nullable T kind, @Nullable T resume) {}

	/**
	 * Walks from {@code cursor}, wrapping once, within {@code looks}
	 * looks. A hit's {@code resume} equals its {@code kind}.
	 */
	public static <T> Pick<T> next(KindIndex<T> index, @Nullable T cursor, Predicate<T> accept, int looks) {
		// A one-element array, so the lambda below can count the kinds it sees.
		int[] seen = {0};
		// past the budget every kind answers yes, which ends the walk
		Predicate<T> budgeted = kind -> ++seen[0] > looks || accept.test(kind);
		T hit = index.nextKind(cursor, budgeted);
		// The walk wraps only when there is still budget left; with no cursor the first pass
		// already started from the beginning.
		if (hit == null && cursor != null && seen[0] < looks) {
			// wrap around once from the start
			hit = index.nextKind(null, budgeted);
		}
		if (hit == null) {
			return new Pick<>(null, null);
		}
		// A kind that passes is still accepted even if it was reached as the budget ran out.
		if (seen[0] > looks && !accept.test(hit)) {
			// budget spent on a miss: remember WHERE so the next look
			// continues the lap instead of restarting it
			return new Pick<>(null, hit);
		}
		return new Pick<>(hit, hit);
	}
}
