package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Request to open the silo. */
public record SiloOpenPayload() implements CustomPacketPayload {

    /**
     * The id must match on both sides even though the packet carries no fields.
     */
    public static final Type<SiloOpenPayload> TYPE = new Type<>(OukaMod.id("subspace_silo_open"));

    /** Empty codec — described as a unit because we don't carry any payload data. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SiloOpenPayload> STREAM_CODEC = StreamCodec.unit(new SiloOpenPayload());

    /**
     * Always returns the same TYPE, used to route the payload to its handler.
     */
    @Override
    public Type<SiloOpenPayload> type() {
        return TYPE;
    }
}
