/*
 * Carries a limit for the block at a position as a custom packet holding the position and one
 * integer.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sets the sun v2 block's limit, in tenths of a percent. */
public record SunV2LimitPayload(BlockPos pos, int permille) implements CustomPacketPayload {

    public static final Type<SunV2LimitPayload> TYPE = new Type<>(OukaMod.id("sun_v2_limit"));

    /**
     * The limit is in tenths of a percent and is written as given: for example 250 stands for
     * 25.0%, and nothing here keeps it within 0 to 1000.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SunV2LimitPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SunV2LimitPayload::pos,
            ByteBufCodecs.VAR_INT, SunV2LimitPayload::permille,
            SunV2LimitPayload::new);

    @Override
    public Type<SunV2LimitPayload> type() {
        return TYPE;
    }
}
