package com.ralvivio.v1.industry.hopper;

/**
 * <b>Why a hopper stands as it stands</b> - each state carries the
 * translation key of its wording.
 */
public enum HopperState {
	/** Moving items. */
	MOVING("ouka.hyper_impulse_hopper.state.moving"),
	/** Nothing to do. */
	IDLE("ouka.hyper_impulse_hopper.state.idle"),
	/** The buffer is full. */
	FULL("ouka.hyper_impulse_hopper.state.full"),
	/** No target found. */
	NO_TARGET("ouka.hyper_impulse_hopper.state.no_target"),
	/** Waiting. */
	WAITING("ouka.hyper_impulse_hopper.state.waiting"),
	/** Locked. */
	LOCKED("ouka.hyper_impulse_hopper.state.locked");

	/** Translation key of the panel's wording. */
	private final String key;

	HopperState(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}

	private static final HopperState[] VALUES = values();

	/** Out-of-range ids read as {@link #IDLE}. */
	public static HopperState byId(int id) {
		// Unlike the filter lookups, an unknown id falls back to IDLE here rather than null.
		return id >= 0 && id < VALUES.length ? VALUES[id] : IDLE;
	}
}
