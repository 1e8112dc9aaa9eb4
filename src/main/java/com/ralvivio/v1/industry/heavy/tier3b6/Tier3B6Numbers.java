package com.ralvivio.v1.industry.heavy.tier3b6;

/**
 * <b>The numbers</b> of the five tier-3 endgame power blocks.
 *
 * <p>{@link Tier3B6Specs} shapes them into specs.</p>
 */
public final class Tier3B6Numbers {

	/**
	 * Constants only; never instantiated.
	 */
	private Tier3B6Numbers() {}

	// ---- the hum (every machine's voice) ----
	/** Ticks between two hums. */
	public static final int HUM_EVERY = 40;

	// ---- cue codes (the message byte) ----
	public static final int CUE_START = 0;
	/** A cycle finished. */
	public static final int CUE_DONE = 1;
	/** A cycle stopped short. */
	public static final int CUE_STOP = 2;

	// ---- artificial star: the capstone ----
	/** A 7x7x7 core. */
	public static final int SUN_WIDTH = 7;
	/**
	 * Depth and height match the width, so the core is a cube of 343 blocks.
	 */
	public static final int SUN_DEPTH = 7;
	/**
	 * SUN_STATES below is 2744, which is 8 times 343; keep the two in step if the core size
	 * changes.
	 */
	public static final int SUN_HEIGHT = 7;
	/** Draw per tick. */
	public static final long SUN_DRAW = 7_500_000L;
	/**
	 * Passed to the spec's requires() in Tier3B6Specs.SUN.
	 */
	public static final int SUN_REQUIRES = 5;
	/** The fixed nameplate output. */
	public static final long SUN_NAMEPLATE = 250_000_000L;
	/** The star's capacitor. */
	public static final long SUN_CAPACITOR = 750_000_000L;
	/** Ticks between two pulses. */
	public static final int SUN_PULSE_TICKS = 100;
	/** The burn-up time in ticks. */
	public static final int SUN_BURN_UP_TICKS = 600;
	/** The stable-state hold in ticks. */
	public static final int SUN_HOLD_TICKS = 200;
	/** The charge rate per tick. */
	public static final long SUN_CHARGE_RATE = 250_000L;
	/** Joules per deuterium. */
	public static final long SUN_DEUTERIUM_JOULES = 300_000_000_000L;
	/** Joules per helium-4. */
	public static final long SUN_HELIUM_JOULES = 600_000_000_000L;
	/** The refuel threshold in joules. */
	public static final long SUN_REFUEL_BELOW = 150_000_000_000L;
	/** Fuel shelf: deuterium and helium. */
	public static final int SUN_FUEL_SLOTS = 2;
	/** The lit state's block-state part. */
	public static final int SUN_CORE_PART = 171;
	/** The lit state's light level. */
	public static final int SUN_LIGHT = 15;
	/** The core's state count. */
	public static final int SUN_STATES = 2744;

	// ---- molten-salt exchanger: the heat pump ----
	public static final int SALT_WIDTH = 3;
	/**
	 * A 3x3 footprint, six blocks tall: 54 blocks in all.
	 */
	public static final int SALT_DEPTH = 3;
	public static final int SALT_HEIGHT = 6;
	/** Draw per tick. */
	public static final long SALT_DRAW = 200_000L;
	/** The salt's capacity. */
	public static final long SALT_CAPACITY = 2_000_000_000L;
	/** Its fill rate per tick. */
	public static final long SALT_RATE = 200_000L;
	/** Salt items for one full exchanger. */
	public static final int SALT_FULL_ITEMS = 64;
	/** Leak divisor. */
	public static final long SALT_LEAK_DIVISOR = 500L;
	/** The vent plume: offset, rate and rise. */
	public static final double SALT_VENT_X = 0.0;
	/**
	 * The vent offsets feed ProcessSpec.Vent in Tier3B6Specs.SALT; only Y is non-zero, so the
	 * plume rises straight above the centre.
	 */
	public static final double SALT_VENT_Y = 93.0;
	public static final double SALT_VENT_Z = 0.0;
	public static final float SALT_VENT_RATE = 0.06f;
	public static final float SALT_VENT_RISE = 0.05f;

	// ---- industrial flywheel storage: the giant spring ----
	public static final int FLYWHEEL_WIDTH = 3;
	/**
	 * A 3x3 footprint, four blocks tall: 36 blocks in all.
	 */
	public static final int FLYWHEEL_DEPTH = 3;
	public static final int FLYWHEEL_HEIGHT = 4;
	/** Draw per tick. */
	public static final long FLYWHEEL_DRAW = 500_000L;
	/** The flywheel's capacity. */
	public static final long FLYWHEEL_CAPACITY = 8_000_000_000L;
	/** Its fill rate per tick. */
	public static final long FLYWHEEL_RATE = 500_000L;
	/** Coast divisor. */
	public static final long FLYWHEEL_LEAK_DIVISOR = 100_000L;

	// ---- cooling tower ----
	public static final int TOWER_WIDTH = 4;
	/**
	 * A 4x4 footprint, eight blocks tall: 128 blocks in all.
	 */
	public static final int TOWER_DEPTH = 4;
	public static final int TOWER_HEIGHT = 8;
	/** Draw per tick. */
	public static final long TOWER_DRAW = 4_000L;
	/** The largest offer per tick. */
	public static final long TOWER_MAX_OFFER = 400L;
	/** The vent plume: offset, rate and rise. */
	public static final double TOWER_VENT_X = 8.0;
	/**
	 * The only vent here with X and Z offsets, so its plume sits off the centre line.
	 */
	public static final double TOWER_VENT_Y = 126.0;
	public static final double TOWER_VENT_Z = -8.0;
	public static final float TOWER_VENT_RATE = 0.6f;
	public static final float TOWER_VENT_RISE = 0.09f;

	// ---- plant control console ----
	public static final int CONSOLE_WIDTH = 1;
	/**
	 * The smallest of the five: a 1x2 footprint, two blocks tall.
	 */
	public static final int CONSOLE_DEPTH = 2;
	public static final int CONSOLE_HEIGHT = 2;
	/** Draw per tick. */
	public static final long CONSOLE_DRAW = 500L;
	/** Scan range. */
	public static final int CONSOLE_RANGE = 48;
	/** Report rows. */
	public static final int CONSOLE_ROWS = 12;
	/** Scan interval in ticks. */
	public static final int CONSOLE_SCAN_TICKS = 20;
	/** Ticks a reading is held. */
	public static final int CONSOLE_HOLD_TICKS = 60;
}
