/*
 * Carries an overclock setting for a block position as a custom packet; the codec writes the
 * position, then the quarter count, and rebuilds the record from the two values on read.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Overclock control for the device at {@code pos}: the requested speed multiplier in quarters.
 */
public record OverclockPayload(BlockPos pos, int quarters) implements CustomPacketPayload {

    /**
     * Shared packet type built from the "overclock" path; type() returns this one instance so both
     * ends match on it.
     */
    public static final Type<OverclockPayload> TYPE = new Type<>(OukaMod.id("overclock"));

    /**
     * quarters goes as a VAR_INT, so a small count such as 6 (a 1.5x multiplier) fits in a single
     * byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OverclockPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OverclockPayload::pos,
            ByteBufCodecs.VAR_INT, OverclockPayload::quarters,
            OverclockPayload::new);

    @Override
    public Type<OverclockPayload> type() {
        return TYPE;
    }
}
