package com.ralvivio.v1.industry.hopper;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * <b>Pure filter matching</b> - a kind passes when any rule matches it.
 *
 * <p>The caller answers every question about items through
 * {@link Kinds}, so the logic stays free of game types.</p>
 */
public final class HopperFilterRules {
	private HopperFilterRules() {}

	/**
	 * One rule: a ghost and the mode that decides what "compatible"
	 * means.
	 */
	public interface Rule<V, T> {
		V ghost();

		HopperFilterMode mode();

		/** The ghost's chosen tag, for {@link HopperFilterMode#TAG}. */
		@Nullable
		T tagOrNull();

	}

	/**
	 * The host's answers about an item kind.
	 */
	public interface Kinds<V, T> {
		boolean sameItem(V ghost, V kind);

		/** Full component equality. */
		boolean sameComponents(V ghost, V kind);

		/** Components equal once the damage one is judged away. */
		boolean sameComponentsButDamage(V ghost, V kind);

		boolean inTag(V kind, T tag);
	}

	/**
	 * Whether {@code kind} satisfies at least one rule - an empty rule
	 * set lets everything pass.
	 */
	public static <V, T> boolean passes(List<? extends Rule<V, T>> rules, V kind, Kinds<V, T> kinds) {
		// No rules lets every kind through; one rule that matches nothing blocks every kind.
		if (rules.isEmpty()) {
			return true;
		}
		for (Rule<V, T> rule : rules) {
			if (matches(rule, kind, kinds)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether {@code kind} satisfies THIS rule. Exhaustive switch:
	 * a new mode fails compile here until it is given a meaning.
	 */
	public static <V, T> boolean matches(Rule<V, T> rule, V kind, Kinds<V, T> kinds) {
		V ghost = rule.ghost();
		return switch (rule.mode()) {
			case EXACT ->
					kinds.sameItem(ghost, kind) && kinds.sameComponents(ghost, kind);
			case IGNORE_DAMAGE ->
					kinds.sameItem(ghost, kind) && kinds.sameComponentsButDamage(ghost, kind);
			case TAG -> {
				T tag = rule.tagOrNull();
				// A TAG rule without a tag matches nothing, rather than everything.
				yield tag != null && kinds.inTag(kind, tag);
			}
		};
	}
}
