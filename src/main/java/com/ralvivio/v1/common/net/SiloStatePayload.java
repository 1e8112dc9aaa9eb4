/*
 * Packs a silo screen's display state, keyed by container id, into one packet: the sort mode as an
 * integer and two flags, all written in declaration order.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Silo screen state: sort mode, whether it is reversed, and whether the silo is formed. */
public record SiloStatePayload(int containerId, int sort, boolean reversed, boolean formed) implements CustomPacketPayload {

    public static final Type<SiloStatePayload> TYPE = new Type<>(OukaMod.id("subspace_silo_state"));

    /**
     * sort is sent as a raw VAR_INT with no range check here, so the receiver has to map it to a
     * mode itself; each BOOL takes one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SiloStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SiloStatePayload::containerId,
            ByteBufCodecs.VAR_INT, SiloStatePayload::sort,
            ByteBufCodecs.BOOL, SiloStatePayload::reversed,
            ByteBufCodecs.BOOL, SiloStatePayload::formed,
            SiloStatePayload::new
    );

    @Override
    public Type<SiloStatePayload> type() {
        return TYPE;
    }
}
