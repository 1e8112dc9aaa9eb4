/*
 * Carries the confirmation of a migrate offer as the silo and vault UUIDs, written in that order.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Migrate confirmation. {@code vault} echoes the offer. */
public record SiloMigratePayload(UUID silo, UUID vault) implements CustomPacketPayload {

    public static final Type<SiloMigratePayload> TYPE = new Type<>(OukaMod.id("subspace_silo_migrate"));

    /**
     * Only the two UUIDs are sent, 32 bytes in all; the total and kind count from
     * SiloMigrateOfferPayload are not repeated here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SiloMigratePayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SiloMigratePayload::silo,
            UUIDUtil.STREAM_CODEC, SiloMigratePayload::vault,
            SiloMigratePayload::new
    );

    @Override
    public Type<SiloMigratePayload> type() {
        return TYPE;
    }
}
