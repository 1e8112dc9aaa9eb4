/*
 * Describes one edit to an assembler's craft queue as a block position, an operation code, a
 * recipe string and two ints, serialized field by field through STREAM_CODEC.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Hyper Molecular Assembler GUI → server: change the craft queue. {@code op} is one of {@link #ADD}, {@link #REMOVE}, {@link #SMART}, {@link #PAUSE}, {@link #MOVE}. */
public record AssemblyNgQueuePayload(BlockPos pos, int op, String recipe, int count, int index) implements CustomPacketPayload {
    /**
     * Operation codes for op; the codec writes op as a plain VAR_INT, so values outside 0 to 4
     * still encode and decode.
     */
    public static final int ADD = 0, REMOVE = 1, SMART = 2, PAUSE = 3, MOVE = 4;
    public static final Type<AssemblyNgQueuePayload> TYPE = new Type<>(OukaMod.id("assembly_ng_queue"));
    /**
     * Decoding reads pos, op, recipe, count and index in the same order as encoding; a recipe
     * longer than 256 characters makes the codec throw.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssemblyNgQueuePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, AssemblyNgQueuePayload::pos,
            ByteBufCodecs.VAR_INT, AssemblyNgQueuePayload::op,
            ByteBufCodecs.stringUtf8(256), AssemblyNgQueuePayload::recipe,
            ByteBufCodecs.VAR_INT, AssemblyNgQueuePayload::count,
            ByteBufCodecs.VAR_INT, AssemblyNgQueuePayload::index,
            AssemblyNgQueuePayload::new);

    @Override public Type<AssemblyNgQueuePayload> type() { return TYPE; }
}
