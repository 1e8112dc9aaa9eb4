package com.ralvivio.v1.client.maglev;

import com.ralvivio.v1.maglev.car.RyuseiSeatEntity;

import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;

/**
 * The local player's place in a car's cabin, as the cab's sounds and gauges read it.
 */
public final class CabHud {

    private CabHud() {}

    /** The Ryusei seat the player sits in, or null when the player rides nothing or something else. */
    public static @Nullable RyuseiSeatEntity seatOf(LocalPlayer player) {
        return player.getVehicle() instanceof RyuseiSeatEntity seat && !seat.isRemoved() ? seat : null;
    }
}
