package com.ralvivio.v1.industry.quarry;

import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.world.phys.Vec3;

/**
 * A quarry's parameters: cycle timing, rolls per cycle, power draw, layout,
 * drill stroke and chute position. Invalid timing, rolls or draw are rejected.
 */
public record QuarrySpec(
		/** Ticks per cycle at no overclock. */
		int cycleTicks,
		/** Ticks of each cycle spent lifting the shaft. */
		int liftTicks,
		/** Rolls dealt per cycle. */
		int rolls,
		/** Energy drawn per working tick. */
		long drawPerTick,
		/** The machine's part layout. */
		PartLayout layout,
		/** The drill's stroke, in model pixels. */
		double drillStroke,
		/** The head of the chute, in model space. */
		Vec3 chute
) {

	public QuarrySpec {
		// These bounds keep plunge and lift ticks at least 1, so QuarryCycle.depth never divides
		// by zero.
		if (cycleTicks < 2 || liftTicks < 1 || liftTicks >= cycleTicks
				|| rolls < 1 || drawPerTick <= 0L) {
			throw new IllegalArgumentException("a quarry needs 1 <= lift < cycle, "
					+ "rolls >= 1 and a draw > 0: cycle " + cycleTicks
					+ ", lift " + liftTicks + ", rolls " + rolls + ", draw " + drawPerTick);
		}
	}

	/** The part items leave from: the far side, front row, bottom layer. */
	public int outputPart() {
		// Highest side and front indices on layer 0 give the corner the items leave from.
		return layout.part(layout.sideMax(), layout.frontMax(), 0);
	}

	/** Ticks of each cycle spent plunging. */
	public int plungeTicks() {
		return cycleTicks - liftTicks;
	}

	/** The drill's turn per tick: two full turns per cycle. */
	public double degreesPerTick() {
		return 720.0 / cycleTicks;
	}

	/** The vein index of one roll: a cycle owns {@code rolls} consecutive indices. */
	public long rollIndex(long cycle, int roll) {
		// Cycle 3 with 2 rolls owns indices 6 and 7, so no index is shared between cycles.
		return cycle * rolls + roll;
	}

	/** The standard quarry: one roll per 40-tick cycle. */
	public static final QuarrySpec V1 = new QuarrySpec(
			40, 4, 1, 6_000L,
			PartLayout.centred(4, 4, 6),
			QuarryGeometry.DRILL_STROKE,
			new Vec3(QuarryGeometry.CHUTE_X, QuarryGeometry.CHUTE_Y, QuarryGeometry.CHUTE_Z));

	/** The larger quarry: two rolls per 10-tick cycle, at eight times the draw. */
	public static final QuarrySpec V2 = new QuarrySpec(
			10, 2, 2, V1.drawPerTick() * 4L * 2L,
			PartLayout.centred(5, 5, 8),
			40.0,
			new Vec3(32.0, 10.0, -38.0));
}
