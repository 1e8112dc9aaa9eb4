/*
 * Sends an operation code and its integer argument for the block at a position; this record
 * defines no op values, so the meaning of each code rests with whatever handles the packet.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Configuration request for the Cobblestone Synthesizer at {@code pos}: operation {@code op} with
 * argument {@code value}.
 */
public record SynthesizerConfigPayload(BlockPos pos, int op, int value) implements CustomPacketPayload {

    public static final Type<SynthesizerConfigPayload> TYPE =
            new Type<>(OukaMod.id("cobblestone_synthesizer_config"));

    /**
     * Written as position, op and value in that order; both integers are VAR_INT, so each takes
     * one byte while it stays between 0 and 127.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynthesizerConfigPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SynthesizerConfigPayload::pos,
                    ByteBufCodecs.VAR_INT, SynthesizerConfigPayload::op,
                    ByteBufCodecs.VAR_INT, SynthesizerConfigPayload::value,
                    SynthesizerConfigPayload::new);

    @Override
    public Type<SynthesizerConfigPayload> type() {
        return TYPE;
    }
}
