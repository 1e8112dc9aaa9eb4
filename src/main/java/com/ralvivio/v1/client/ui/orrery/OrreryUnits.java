package com.ralvivio.v1.client.ui.orrery;

import java.util.Locale;

/**
 * Unit ladders for the orrery instruments: SI prefixes over a base unit, the way a
 * multimeter readout climbs them. Pure and engine-free, and shared so every gauge
 * picks prefixes the same way.
 */
public final class OrreryUnits {
	/** Power prefixes. Index 0 is the bare unit. */
	private static final String[] POWER_PREFIX = { "", "k", "M", "G", "T" };

	/** Rate prefixes for items/s. Index 0 is the bare unit. */
	private static final String[] RATE_PREFIX = { "", "k" };

	private OrreryUnits() {
	}

	/** The largest prefix index such that the value is still at or above 1 in that prefix. */
	public static int powerIndex(double baseWatts) {
		double a = Math.abs(baseWatts);
		int index = 0;
		// Stops at the last prefix, so 5e15 W stays at index 4 and shows as 5000 TW.
		while (a >= 1000.0 && index < POWER_PREFIX.length - 1) {
			a /= 1000.0;
			index++;
		}
		// Works on the magnitude, so -12000 also gives index 1; anything under 1000, including 0,
		// gives 0.
		return index;
	}

	/** The value expressed in the given prefix: {@code scaled(12000, 1)} is 12 for kW. */
	public static double scaled(double baseWatts, int index) {
		double v = baseWatts;
		for (int i = 0; i < index; i++) {
			v /= 1000.0;
		}
		return v;
	}

	/** {@code "12.5 kW"}: three significant digits under the largest fitting prefix. */
	public static String power(double baseWatts) {
		int index = powerIndex(baseWatts);
		return formatScaled(scaled(baseWatts, index), POWER_PREFIX[index] + "W");
	}

	/** {@code "240 items/s"}, climbing to k at a thousand. */
	public static String itemsPerSecond(double items) {
		// Only two rungs: 2,500,000 items/s shows as "2500 k items/s".
		int index = Math.abs(items) >= 1000.0 ? 1 : 0;
		return formatScaled(scaled(items, index), RATE_PREFIX[index] + "items/s");
	}

	/** {@code "42.0 ms"} under a second, {@code "1.20 s"} from one up. */
	public static String milliseconds(double ms) {
		if (Math.abs(ms) >= 1000.0) {
			return formatScaled(ms / 1000.0, "s");
		}
		return formatScaled(ms, "ms");
	}

	/** Three significant digits, then the unit. */
	static String formatScaled(double scaled, String unit) {
		double a = Math.abs(scaled);
		String digits;
		// Picks decimals by magnitude: 12.345 gives "12.3", 1.2 gives "1.20", and 999.6 rounds to
		// "1000".
		if (a >= 100.0) {
			digits = String.format(Locale.ROOT, "%.0f", scaled);
		} else if (a >= 10.0) {
			digits = String.format(Locale.ROOT, "%.1f", scaled);
		} else {
			digits = String.format(Locale.ROOT, "%.2f", scaled);
		}
		return digits + " " + unit;
	}
}
