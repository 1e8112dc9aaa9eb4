package com.ralvivio.v1.washitsu.garden;

/**
 * Pure rule for whether a kakei fills the basin below it.
 *
 * <p>No Minecraft imports, so it can be tested on its own.
 */
public final class KakeiRule {

	private KakeiRule() {}

	/**
	 * @param inletWet the inlet has water
	 * @param basinBelow there is a basin to receive it
	 * @param basinFilled that basin already holds its water
	 * @return whether the basin below should be filled
	 */
	public static boolean fillsBelow(boolean inletWet, boolean basinBelow, boolean basinFilled) {
		// A filled basin is never refilled, so repeated ticks cause no further change.
		return inletWet && basinBelow && !basinFilled;
	}
}
