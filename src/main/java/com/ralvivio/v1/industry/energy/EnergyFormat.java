package com.ralvivio.v1.industry.energy;

import java.util.Locale;

/**
 * Thresholded human energy formatting: every readout scales by thousands
 * (k·M·G·T·P·E) and shows three significant digits
 * (`999 J`, `124 kJ`, `86.2 MJ`, `1.24 GJ`, `25.6 EJ`).
 */
public final class EnergyFormat {

    /** The SI prefixes above the base unit, up to exa. */
    private static final String[] PREFIXES = {"", "k", "M", "G", "T", "P", "E"};

    private EnergyFormat() {
    }

    /** Stored or transferred joules, e.g. `86.2 MJ`. */
    public static String joules(long joules) {
        return si(joules, "J");
    }

    /** A per-tick flow as power (20 ticks/s), e.g. `1.50 kW`. */
    public static String watts(long joulesPerTick) {
        return si(joulesPerTick * 20.0, "W");
    }

    /**
     * Three significant digits, thousands-scaled: `999 J`, `124 kJ`, `999 kJ`
     * (a value rounding to `1000` promotes rather than showing four digits),
     * `1.00 MJ`, `86.2 MJ`, `1.24 GJ`.
     */
    static String si(double value, String unit) {
        String sign = value < 0 ? "-" : "";
        double v = Math.abs(value);
        // Values below 999.5 round to at most 999, so they print as a plain integer with no
        // prefix; 999.5 would round to 1000 and goes to the scaled path instead.
        if (v < 999.5) {
            return sign + Math.round(v) + " " + unit;
        }
        int prefix = 0;
        // Scaling stops at exa, so values past that show more than three digits before E rather
        // than running out of prefixes.
        while (v >= 1000.0 && prefix < PREFIXES.length - 1) {
            v /= 1000.0;
            prefix++;
        }
        String digits = threeSignificant(v);
        // Rounding can carry into the next prefix: 999.95 kJ reads `1.00 MJ`.
        if (digits.equals("1000") && prefix < PREFIXES.length - 1) {
            v /= 1000.0;
            prefix++;
            digits = threeSignificant(v);
        }
        return sign + digits + " " + PREFIXES[prefix] + unit;
    }

    private static String threeSignificant(double v) {
        // The cut-offs sit half a unit below each decade so that rounding never adds a digit:
        // 99.95 prints as "100" rather than "100.0".
        if (v >= 99.95) {
            return String.format(Locale.ROOT, "%.0f", v);
        }
        if (v >= 9.995) {
            return String.format(Locale.ROOT, "%.1f", v);
        }
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
