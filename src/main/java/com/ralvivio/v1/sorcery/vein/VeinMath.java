package com.ralvivio.v1.sorcery.vein;

import com.ralvivio.v1.sorcery.data.VeinRules;
import com.ralvivio.v1.sorcery.sight.Sight;

/**
 * The pure arithmetic of the vein, with no world or entity in sight. Everything that touches a
 * level or a player lives in {@link SorceryService}.
 */
public final class VeinMath {
	private VeinMath() {}

	public static double regenPerTick(final VeinRules rules, final int capacity) {
		// Rules give per-second rates; dividing by 20 yields per tick. Example: flat 2 plus 0.01
		// of capacity 200 is 4 per second, 0.2 per tick.
		return (rules.regenFlat() + rules.regenPerCapacity() * capacity) / 20.0;
	}

	public static int grown(final VeinRules rules, final int capacity) {
		// Growth is floored and capped at capacityMax. Example: flat 5, fraction 0.1, capacity 100
		// grows to 115.
		return Math.min(rules.capacityMax(),
				capacity + (int) Math.floor(rules.growthFlat() + rules.growthFraction() * capacity));
	}

	public static boolean arms(final VeinRules rules, final double spirit, final int capacity) {
		return spirit >= rules.highFraction() * capacity;
	}

	public static boolean completes(
			final VeinRules rules,
			final double spirit,
			final int capacity,
			final long armedAt,
			final long now,
			final double castSpent) {
		// Casting must have spent at least the span from high to low, so upkeep or natural drain
		// cannot complete a cycle.
		return spirit <= rules.lowFraction() * capacity
				&& now - armedAt <= rules.windowTicks()
				&& castSpent >= (rules.highFraction() - rules.lowFraction()) * capacity;
	}

	public static boolean mayGrow(final VeinRules rules, final long lastCycleTick, final long now) {
		// A vein that has never grown may always grow.
		return lastCycleTick == SpiritVeinComponent.NEVER || now - lastCycleTick >= rules.minGapTicks();
	}

	/** The tier after a rite: a closed vein opens, and a tier is promoted once capacity reaches its threshold. */
	public static int tierAfterRite(final VeinRules rules, final int riteTier, final int capacity) {
		if (riteTier <= 0) {
			return 1;
		}
		if (riteTier >= 5) {
			return 5;
		}
		// thresholds must hold at least four entries, indexed by tier minus one.
		if (capacity >= rules.thresholds().get(riteTier - 1)) {
			return riteTier + 1;
		}
		return riteTier;
	}

	public static int sightsAt(final int riteTier) {
		int bits = 0;
		if (riteTier >= 3) {
			bits |= Sight.STILLNESS.bit();
		}
		if (riteTier >= 4) {
			bits |= Sight.KEEN.bit();
		}
		return bits;
	}

	/** Survival-mode life gate for the rite. Creative is exempt from the health floor. */
	public static boolean riteAllowed(final VeinRules rules, final float health, final boolean creative) {
		// Strictly greater: health must stay above the cost plus the margin.
		return creative || health > rules.riteCost() + rules.riteMargin();
	}

	public static boolean shouldSync(
			final VeinRules rules,
			final int lastSynced,
			final int spirit,
			final int capacity,
			final long ticksSince,
			final boolean event) {
		// Example: syncStep 0.05 and capacity 100 need a change of 5, or the interval to pass; the
		// step is never below 1.
		return event || spirit != lastSynced && (
				Math.abs(spirit - lastSynced) >= Math.max(1, (int) Math.ceil(rules.syncStep() * capacity))
						|| ticksSince >= rules.syncInterval());
	}

	/** Reduces a raw vein to its invariants. */
	public static SpiritVeinComponent clamp(final SpiritVeinComponent raw, final int capacityMax) {
		int tier = Math.max(0, Math.min(5, raw.riteTier()));
		// Keeps only the two sight bits.
		int sights = raw.openedSights() & 0x0003;

		// A closed vein drops spirit and capacity but keeps cycles, last cycle tick and sights.
		if (tier == 0) {
			return new SpiritVeinComponent(
					0, 0, 0, Math.max(0, raw.cycles()), raw.lastCycleTick(), sights);
		}

		int capacity = Math.max(0, Math.min(capacityMax, raw.capacity()));
		int spirit = Math.max(0, Math.min(capacity, raw.spirit()));
		return new SpiritVeinComponent(
				spirit, capacity, tier, Math.max(0, raw.cycles()), raw.lastCycleTick(), sights);
	}
}
