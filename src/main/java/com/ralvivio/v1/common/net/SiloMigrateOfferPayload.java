/*
 * Describes a pending move of a silo's contents into a vault, with both ends named by UUID plus an
 * item total and a kind count, encoded field by field in declaration order.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Migrate offer from {@code silo} to {@code vault}, with the total item count and the number of item kinds.
 */
public record SiloMigrateOfferPayload(UUID silo, UUID vault, long total, int kinds) implements CustomPacketPayload {

    public static final Type<SiloMigrateOfferPayload> TYPE = new Type<>(OukaMod.id("subspace_silo_migrate_offer"));

    /**
     * Each UUID is written as two longs, and total goes as a VAR_LONG, so a count beyond the int
     * range such as 3,000,000,000 still fits; kinds stays a VAR_INT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SiloMigrateOfferPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SiloMigrateOfferPayload::silo,
            UUIDUtil.STREAM_CODEC, SiloMigrateOfferPayload::vault,
            ByteBufCodecs.VAR_LONG, SiloMigrateOfferPayload::total,
            ByteBufCodecs.VAR_INT, SiloMigrateOfferPayload::kinds,
            SiloMigrateOfferPayload::new
    );

    @Override
    public Type<SiloMigrateOfferPayload> type() {
        return TYPE;
    }
}
