package com.ralvivio.v1.washitsu.furniture;

import net.minecraft.util.StringRepresentable;

/**
 * Timings and rules for the matcha ceremony.
 */
public final class MatchaCeremony {

    private MatchaCeremony() {}

    /**
     * Ticks from startWhisking until the server moves the set to READY. The whisk's exit motion
     * also starts here.
     */
    public static final int WHISK_TICKS = 40;
    public static final int HASTE_TICKS = 3600;
    public static final int HASTE_AMPLIFIER = 1;
    public static final int COOLDOWN_TICKS = 6000;

    /**
     * The set's three stages. The order is stored in the block entity, so it is append-only.
     */
    public enum Stage implements StringRepresentable {
        IDLE("idle"),
        WHISKING("whisking"),
        READY("ready");

        private final String name;

        Stage(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public static Stage byId(int id) {
            Stage[] all = values();
            // Ids out of range, such as from unknown data, fall back to IDLE rather than failing.
            return id >= 0 && id < all.length ? all[id] : IDLE;
        }
    }

    /**
     * Whether whisking has run for its full {@link #WHISK_TICKS}.
     */
    public static boolean whisked(long elapsed) {
        return elapsed >= WHISK_TICKS;
    }

    /**
     * Whether {@code now} has reached {@code readyAt}.
     */
    public static boolean mayDrink(long now, long readyAt) {
        return now >= readyAt;
    }

    /**
     * Seconds left until {@code readyAt}, rounded up and never negative.
     */
    public static long secondsLeft(long now, long readyAt) {
        // Adding 19 before dividing by 20 rounds up: 21 ticks gives 2 s. Past readyAt, the result
        // truncates toward zero or is clamped to 0.
        return Math.max(0L, (readyAt - now + 19L) / 20L);
    }
}
