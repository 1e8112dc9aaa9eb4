/*
 * Describes one filter edit for a hopper as position, operation code, slot, value and tag string,
 * serialized in that order by STREAM_CODEC.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Hyper Impulse Hopper GUI → server: edit the filter with {@code op} on {@code slot}, using {@code value} and {@code tag}. */
public record HopperFilterPayload(BlockPos pos, int op, int slot, int value, String tag) implements CustomPacketPayload {
    /**
     * Shared bound for the tag string; the codec uses it in both directions, so a tag over 256
     * characters fails to encode and fails to decode.
     */
    public static final int MAX_TAG_LENGTH = 256;
    public static final Type<HopperFilterPayload> TYPE = new Type<>(OukaMod.id("hyper_impulse_hopper_filter"));
    /**
     * Every field is written even when an op ignores some of them; an empty tag still costs one
     * length byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HopperFilterPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, HopperFilterPayload::pos,
            ByteBufCodecs.VAR_INT, HopperFilterPayload::op,
            ByteBufCodecs.VAR_INT, HopperFilterPayload::slot,
            ByteBufCodecs.VAR_INT, HopperFilterPayload::value,
            ByteBufCodecs.stringUtf8(MAX_TAG_LENGTH), HopperFilterPayload::tag,
            HopperFilterPayload::new);

    @Override public Type<HopperFilterPayload> type() { return TYPE; }
}
