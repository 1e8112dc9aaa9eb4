/*
 * Packs a block position, an operation code and a cell index for one crafter grid change;
 * STREAM_CODEC sends them in that order.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Molecular Micro Crafter GUI → server: a config {@code op} applied to grid {@code cell}. */
public record CrafterConfigPayload(BlockPos pos, int op, int cell) implements CustomPacketPayload {
    public static final Type<CrafterConfigPayload> TYPE = new Type<>(OukaMod.id("molecular_micro_crafter_config"));
    /**
     * The codec sets no range on op or cell; values from 0 to 127 take one byte each, and negative
     * values take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CrafterConfigPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, CrafterConfigPayload::pos,
            ByteBufCodecs.VAR_INT, CrafterConfigPayload::op,
            ByteBufCodecs.VAR_INT, CrafterConfigPayload::cell,
            CrafterConfigPayload::new);

    @Override public Type<CrafterConfigPayload> type() { return TYPE; }
}
