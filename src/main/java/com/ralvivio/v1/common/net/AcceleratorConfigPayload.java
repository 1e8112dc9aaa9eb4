/*
 * Carries a block position and a throttle percentage from a screen to the server, sent as the
 * position followed by a variable-length int.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tachyon Accelerator GUI → server: set the throttle {@code percent}. */
public record AcceleratorConfigPayload(BlockPos pos, int percent) implements CustomPacketPayload {
    public static final Type<AcceleratorConfigPayload> TYPE = new Type<>(OukaMod.id("tachyon_accelerator_config"));
    /**
     * The codec sets no range on percent, so any int round-trips, and values from 0 to 127 fit in
     * a single VAR_INT byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AcceleratorConfigPayload> STREAM_CODEC = StreamCodec
            .composite(BlockPos.STREAM_CODEC, AcceleratorConfigPayload::pos,
                    ByteBufCodecs.VAR_INT, AcceleratorConfigPayload::percent,
                    AcceleratorConfigPayload::new);

    @Override
    public Type<AcceleratorConfigPayload> type() {
        return TYPE;
    }
}
