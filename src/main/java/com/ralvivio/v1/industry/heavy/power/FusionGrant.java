package com.ralvivio.v1.industry.heavy.power;

/**
 * What the fusion reactor should ask to produce this tick: the demand plus a top-up for
 * storage, less what other producers already supply, cut back when output is being wasted,
 * and clamped to 0..{@link FusionCore#NAMEPLATE}.
 */
public final class FusionGrant {
    public static final long PROBE = 10_000;

    public static long request(long produced, long demanded, long stored, long capacity,
                               long charged, long wasted, long output) {
        // The reactor's own last output is taken out of the total so it is not counted as another
        // producer.
        long others = Math.max(0, produced - output);
        long room = Math.max(0, capacity - stored);
        // PROBE is added even with nothing charged, so the reactor keeps offering a little when
        // storage has room.
        long topUp = Math.min(room, PowerMath.add(charged, PROBE));
        long want = PowerMath.add(demanded, topUp) - others;
        if (wasted > 0) {
            // Can go negative when waste exceeds output; the final clamp then brings it to zero.
            want = Math.min(want, output - wasted); // do not keep producing what goes to waste
        }
        return Math.clamp(want, 0, FusionCore.NAMEPLATE);
    }

    /** Whether the grid delivered less than was asked. */
    public static boolean brownOut(long asked, long got) {
        return got < asked;
    }
}
