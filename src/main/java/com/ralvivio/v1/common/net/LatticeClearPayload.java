/*
 * Carries only a block position, so the request names which crafter to act on and nothing more;
 * the whole wire form is the position.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Atomic Lattice Crafter GUI → server: clear the crafter at {@code pos}. */
public record LatticeClearPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<LatticeClearPayload> TYPE = new Type<>(OukaMod.id("atomic_lattice_crafter_clear"));
    /**
     * With a single field, composite just wraps BlockPos.STREAM_CODEC and the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LatticeClearPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, LatticeClearPayload::pos, LatticeClearPayload::new);

    @Override public Type<LatticeClearPayload> type() { return TYPE; }
}
