package com.ralvivio.v1.industry.crafter;

/**
 * What the crafter is doing (or waiting on); each state carries its translation key.
 */
public enum CrafterState {
	WORKING("ouka.molecular_micro_crafter.state.working"),
	NO_PATTERN("ouka.molecular_micro_crafter.state.no_pattern"),
	/** A pattern that matches no crafting recipe. */
	NO_RECIPE("ouka.molecular_micro_crafter.state.no_recipe"),
	MISSING("ouka.molecular_micro_crafter.state.missing"),
	FULL("ouka.molecular_micro_crafter.state.full"),
	UNPOWERED("ouka.molecular_micro_crafter.state.unpowered");

	/**
	 * The array is cached once, so byId does not clone values() on every call.
	 */
	private static final CrafterState[] VALUES = values();

	private final String key;

	CrafterState(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}

	/** States ride the update tag as ordinals; unknown ids fall back to {@link #NO_PATTERN}. */
	public static CrafterState byId(int id) {
		// Ordinals on the wire depend on declaration order, so reordering or inserting constants
		// shifts what clients decode.
		return id >= 0 && id < VALUES.length ? VALUES[id] : NO_PATTERN;
	}
}
