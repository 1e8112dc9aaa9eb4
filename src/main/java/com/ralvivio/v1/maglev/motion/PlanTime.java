package com.ralvivio.v1.maglev.motion;

import java.util.function.LongSupplier;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** The clock a dispatch is planned on, by side. On the client side the installed client clock is read when one is set; otherwise, and always on the server, the level's own game time is used. */
public final class PlanTime {
    private static volatile @Nullable LongSupplier clientClock;

    private PlanTime() {}

    public static void setClientClock(@Nullable LongSupplier clock) {
        clientClock = clock;
    }

    public static long of(Level level) {
        // The volatile field is read once so the null check and the call see the same clock.
        LongSupplier clock = clientClock;
        // A non-null clock counts only on the client side; a server level ignores any installed
        // clock and reads game time.
        return level.isClientSide() && clock != null ? clock.getAsLong() : level.getGameTime();
    }
}
