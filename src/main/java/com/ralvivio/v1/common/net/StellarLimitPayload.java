/*
 * Carries a limit for the block at a position as a custom packet made of the position followed by
 * a VAR_INT.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sets the Stellar Reactor's limit, in tenths of a percent. */
public record StellarLimitPayload(BlockPos pos, int permille) implements CustomPacketPayload {

    public static final Type<StellarLimitPayload> TYPE = new Type<>(OukaMod.id("stellar_reactor_limit"));

    /**
     * permille counts tenths of a percent, so 1000 means 100% and 755 means 75.5%; the codec sends
     * the value as given, with no clamping.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StellarLimitPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, StellarLimitPayload::pos,
            ByteBufCodecs.VAR_INT, StellarLimitPayload::permille,
            StellarLimitPayload::new);

    @Override
    public Type<StellarLimitPayload> type() {
        return TYPE;
    }
}
