package com.ralvivio.v1.industry.heavy.sunv2;

import com.ralvivio.v1.industry.heavy.power.PowerMath;

/**
 * How much a sun V2 asks of the grid: a pure function of the network's and the reactor's numbers.
 */
public final class SunV2Grant {

    private SunV2Grant() {}

    /** The fixed amount added to what the reactor charged when sizing its top-up. */
    public static final long PROBE = SunV2Numbers.SLEW_FLOOR;

    /**
     * The grid request: the network's demand plus a top-up of its storage (bounded by the room left and by what was
     * charged plus {@link #PROBE}), less what other sources produce, capped by output less waste and by the nameplate.
     */
    public static long request(long produced, long demanded, long stored, long capacity, long charged, long wasted,
            long output) {
        // This is what other sources produce: total production less this reactor's own output,
        // never below 0.
        long others = Math.max(0L, produced - output);
        // The top-up is the storage's free room, but never more than charged + PROBE.
        long topUp = Math.min(Math.max(0L, capacity - stored), PowerMath.add(charged, PROBE));
        long want = PowerMath.add(demanded, topUp) - others;
        // With waste, the request may not exceed output less waste. For example, 500 wanted, 400
        // output and 100 wasted give 300.
        if (wasted > 0L) {
            want = Math.min(want, output - wasted);
        }
        // The result always lies in 0..NAMEPLATE, even when other sources cover more than is
        // wanted.
        return Math.clamp(want, 0L, SunV2Numbers.NAMEPLATE);
    }

    /** Whether demand went unserved. */
    public static boolean brownOut(long demanded, long delivered) {
        return delivered < demanded;
    }
}
