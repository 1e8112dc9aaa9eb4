package com.ralvivio.v1.washitsu.garden;

/**
 * Pure decision rule for using a bucket on the suikinkutsu basin: filling and
 * drawing, kept apart from the block so it can be tested on its own.
 *
 * <p>The inputs are what is held, whether the basin is filled, and whether the
 * player may build.
 *
 * <ul>
 *   <li>{@link Action#FILL}: a water bucket on a basin that is not filled,
 *       by a player who may build.</li>
 *   <li>{@link Action#DRAW}: an empty bucket on a filled basin, by a player
 *       who may build.</li>
 *   <li>{@link Action#PASS_ITEM}: anything else held is left to the item.</li>
 *   <li>{@link Action#NONE}: an empty hand.</li>
 * </ul>
 */
public final class BasinDecision {

	private BasinDecision() {}

	public enum Held {
		EMPTY, WATER_BUCKET, EMPTY_BUCKET, OTHER
	}

	public enum Action {
		NONE, FILL, DRAW, PASS_ITEM
	}

	/**
	 * A water bucket on a filled basin, or a player who may not build, falls to PASS_ITEM rather
	 * than NONE, so the item's own use still runs.
	 */
	public static Action decide(boolean filled, Held held, boolean mayBuild) {
		return switch (held) {
			case EMPTY -> Action.NONE;
			case WATER_BUCKET -> (!filled && mayBuild) ? Action.FILL : Action.PASS_ITEM;
			case EMPTY_BUCKET -> (filled && mayBuild) ? Action.DRAW : Action.PASS_ITEM;
			case OTHER -> Action.PASS_ITEM;
		};
	}
}
