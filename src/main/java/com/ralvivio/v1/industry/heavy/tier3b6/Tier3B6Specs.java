package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

/**
 * <b>The five power specs</b> - a star, a salt exchanger, a flywheel, a tower
 * and a console. Each is dimensions, a draw and its options, taken from
 * {@link Tier3B6Numbers}.
 */
public final class Tier3B6Specs {

	/**
	 * Specs only; never instantiated.
	 */
	private Tier3B6Specs() {}

	/** The <b>artificial star</b>: the capstone. */
	public static final ProcessSpec SUN =
			ProcessSpec.processor("artificial_sun_core", PartLayout.centred(
							Tier3B6Numbers.SUN_WIDTH, Tier3B6Numbers.SUN_DEPTH, Tier3B6Numbers.SUN_HEIGHT),
					Tier3B6Numbers.SUN_DRAW)
					.requires(Tier3B6Numbers.SUN_REQUIRES).slots(0, 0)
					.cues(new ProcessSpec.Cues(() -> OukaSounds.SUN_HUM, Tier3B6Numbers.HUM_EVERY,
							() -> OukaSounds.SUN_CHARGE, () -> OukaSounds.SUN_THUMP, () -> OukaSounds.SUN_SCRAM))
					.build();

	/** The <b>molten-salt exchanger</b>: the heat pump, with a vent plume. */
	public static final ProcessSpec SALT =
			ProcessSpec.processor("molten_salt_exchanger", PartLayout.centred(
							Tier3B6Numbers.SALT_WIDTH, Tier3B6Numbers.SALT_DEPTH, Tier3B6Numbers.SALT_HEIGHT),
					Tier3B6Numbers.SALT_DRAW)
					.slots(0, 0)
					.cues(new ProcessSpec.Cues(() -> OukaSounds.SALT_EXCHANGER_HUM, Tier3B6Numbers.HUM_EVERY,
							null, () -> OukaSounds.SALT_RELIEF, null))
					.vent(new ProcessSpec.Vent(Tier3B6Numbers.SALT_VENT_X, Tier3B6Numbers.SALT_VENT_Y, Tier3B6Numbers.SALT_VENT_Z,
							Tier3B6Numbers.SALT_VENT_RATE, Tier3B6Numbers.SALT_VENT_RISE))
					.build();

	/** The <b>flywheel storage</b>: the giant spring. */
	public static final ProcessSpec FLYWHEEL =
			ProcessSpec.processor("industrial_flywheel_storage", PartLayout.centred(
							Tier3B6Numbers.FLYWHEEL_WIDTH, Tier3B6Numbers.FLYWHEEL_DEPTH, Tier3B6Numbers.FLYWHEEL_HEIGHT),
					Tier3B6Numbers.FLYWHEEL_DRAW)
					.slots(0, 0)
					.cues(new ProcessSpec.Cues(() -> OukaSounds.FLYWHEEL_WHINE, Tier3B6Numbers.HUM_EVERY,
							null, null, null))
					.build();

	/** The <b>cooling tower</b>, with a vent plume. */
	public static final ProcessSpec TOWER =
			ProcessSpec.processor("cooling_tower", PartLayout.centred(
							Tier3B6Numbers.TOWER_WIDTH, Tier3B6Numbers.TOWER_DEPTH, Tier3B6Numbers.TOWER_HEIGHT),
					Tier3B6Numbers.TOWER_DRAW)
					.slots(0, 0)
					.cues(new ProcessSpec.Cues(() -> OukaSounds.COOLING_TOWER_WATERFALL,
							Tier3B6Numbers.HUM_EVERY, null, null, null))
					.vent(new ProcessSpec.Vent(Tier3B6Numbers.TOWER_VENT_X, Tier3B6Numbers.TOWER_VENT_Y,
							Tier3B6Numbers.TOWER_VENT_Z, Tier3B6Numbers.TOWER_VENT_RATE,
							Tier3B6Numbers.TOWER_VENT_RISE))
					.build();

	/** The <b>plant control console</b>. */
	public static final ProcessSpec CONSOLE =
			ProcessSpec.processor("plant_control_console", PartLayout.centred(
							Tier3B6Numbers.CONSOLE_WIDTH, Tier3B6Numbers.CONSOLE_DEPTH, Tier3B6Numbers.CONSOLE_HEIGHT),
					Tier3B6Numbers.CONSOLE_DRAW)
					.slots(0, 0)
					.cues(new ProcessSpec.Cues(() -> OukaSounds.CONSOLE_BEEPS, Tier3B6Numbers.HUM_EVERY,
							null, () -> OukaSounds.CONSOLE_CLICK, null))
					.build();
}
