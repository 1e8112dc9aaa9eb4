/*
 * Pairs an assembler's block position with a recipe string so a selection can cross the network;
 * STREAM_CODEC writes the position, then the string.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Hyper Molecular Assembler GUI → server: sync the selected recipe for the assembler at {@code pos}. */
public record AssemblySelectPayload(BlockPos pos, String recipe) implements CustomPacketPayload {
    public static final Type<AssemblySelectPayload> TYPE = new Type<>(OukaMod.id("assembly_select"));
    /**
     * stringUtf8(256) bounds the recipe string both when writing and when reading, so a longer
     * string makes the codec throw rather than send it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssemblySelectPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, AssemblySelectPayload::pos,
            ByteBufCodecs.stringUtf8(256), AssemblySelectPayload::recipe, AssemblySelectPayload::new);

    @Override public Type<AssemblySelectPayload> type() { return TYPE; }
}
