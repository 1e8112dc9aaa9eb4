/*
 * Wraps a percent value for the block at a position as a custom packet, encoded as the position
 * followed by the percent.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sets the tachyon overdrive percent of the block at {@code pos}. */
public record OverdriveConfigPayload(BlockPos pos, int percent) implements CustomPacketPayload {

    public static final Type<OverdriveConfigPayload> TYPE = new Type<>(OukaMod.id("tachyon_overdrive_config"));

    /**
     * Pairs are written and read in the listed order, so both ends must use this same codec;
     * percent is a VAR_INT, so 100 takes one byte while any negative value takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OverdriveConfigPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OverdriveConfigPayload::pos,
            ByteBufCodecs.VAR_INT, OverdriveConfigPayload::percent,
            OverdriveConfigPayload::new);

    @Override
    public Type<OverdriveConfigPayload> type() {
        return TYPE;
    }
}
