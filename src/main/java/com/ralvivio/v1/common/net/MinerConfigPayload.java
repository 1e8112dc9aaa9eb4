/*
 * Sends a block position, an operation code and a value for one miner setting, written in that
 * order by STREAM_CODEC.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Miner GUI → server: a config {@code op} with its {@code value}. */
public record MinerConfigPayload(BlockPos pos, int op, int value) implements CustomPacketPayload {
    public static final Type<MinerConfigPayload> TYPE = new Type<>(OukaMod.id("miner_config"));
    /**
     * The meaning of value depends on op; both are plain VAR_INTs, so negative values are allowed
     * but always take five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MinerConfigPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, MinerConfigPayload::pos,
            ByteBufCodecs.VAR_INT, MinerConfigPayload::op,
            ByteBufCodecs.VAR_INT, MinerConfigPayload::value,
            MinerConfigPayload::new);

    @Override public Type<MinerConfigPayload> type() { return TYPE; }
}
