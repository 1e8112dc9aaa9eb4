package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Transceiver configuration request: operation {@code op} on the block at {@code pos}, with a target
 * given by {@link #target()} pos and {@link #targetDimension()} dimension, and an argument {@code value}.
 * The four-argument constructor targets the overworld.
 */
public record TransceiverConfigPayload(BlockPos pos, int op, BlockPos target, int value, Identifier targetDimension) implements CustomPacketPayload {

    /**
     * Convenience form for callers that do not give a dimension; it always fills in the overworld
     * id.
     */
    public TransceiverConfigPayload(BlockPos pos, int op, BlockPos target, int value) {
        this(pos, op, target, value, Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    }

    /**
     * The id must match on both sides for configuration requests to arrive.
     */
    public static final Type<TransceiverConfigPayload> TYPE = new Type<>(OukaMod.id("transceiver_config"));

    /**
     * The dimension is always written explicitly, so the four-argument default never has to be
     * rebuilt on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TransceiverConfigPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            TransceiverConfigPayload::pos,
            ByteBufCodecs.VAR_INT,
            TransceiverConfigPayload::op,
            BlockPos.STREAM_CODEC,
            TransceiverConfigPayload::target,
            ByteBufCodecs.VAR_INT,
            TransceiverConfigPayload::value,
            Identifier.STREAM_CODEC,
            TransceiverConfigPayload::targetDimension,
            TransceiverConfigPayload::new
    );

    @Override
    public Type<TransceiverConfigPayload> type() {
        return TYPE;
    }
}
