package com.ralvivio.v1.industry.heavy.stellar;

import com.ralvivio.v1.industry.heavy.power.PowerMath;

/**
 * How much a reactor asks of the grid. A pure function of the network's and the reactor's numbers.
 */
public final class StellarGrant {
    /**
     * Static holder only.
     */
    private StellarGrant() {
    }

    /** The fixed amount added to what the reactor charged when sizing its top-up. */
    public static final long PROBE = 346000000L;

    /**
     * The grid request a reactor should now make.
     *
     * @param produced  the network's last measured production
     * @param demanded  the network's last measured demand
     * @param stored    what the network holds
     * @param capacity  what it holds in total
     * @param charged   what the reactor has charged
     * @param wasted    what the reactor was given and threw away
     * @param output    the reactor's own current output
     * @return the amount to request
     */
    public static long request(long produced, long demanded, long stored, long capacity, long charged, long wasted,
                               long output) {
        // Production from other sources, never negative, even when the reactor's own output
        // exceeds the total.
        long others = Math.max(0L, produced - output);
        // The top-up is limited by the room left and by what was charged plus the probe.
        long room = Math.max(0L, capacity - stored);
        // For example, with capacity 100, stored 90 and charged 5, the room is 10, so the top-up
        // is min(10, 5 + PROBE) = 10.
        long topUp = Math.min(room, PowerMath.add(charged, PROBE));
        // Demand plus top-up, less what others already produce. This can go negative; the final
        // clamp lifts it to 0.
        long want = PowerMath.add(demanded, topUp) - others;
        // Whatever was thrown away is taken off the output the request may reach.
        if (wasted > 0L) {
            // For example, output 40 with wasted 15 caps the request at 25.
            want = Math.min(want, output - wasted);
        }
        return Math.clamp(want, 0L, StellarNumbers.NAMEPLATE);
    }

    /** Whether demand went unserved. */
    public static boolean brownOut(long demanded, long delivered) {
        return delivered < demanded;
    }
}
