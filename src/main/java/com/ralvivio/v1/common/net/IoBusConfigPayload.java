/*
 * Carries one I/O bus setting change: position, operation code, entry index, a long value and a
 * Fabric ItemVariant, written in that order by STREAM_CODEC.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Vault I/O Bus GUI → server: a config {@code op} on entry {@code index}, with a {@code value} and item {@code variant}. */
public record IoBusConfigPayload(BlockPos pos, int op, int index, long value, ItemVariant variant) implements CustomPacketPayload {
    public static final Type<IoBusConfigPayload> TYPE = new Type<>(OukaMod.id("vault_io_bus_config"));
    /**
     * value uses VAR_LONG, so amounts beyond the int range fit, and the variant reuses Fabric's
     * ItemVariant.PACKET_CODEC, so it round-trips in the same format the transfer API uses.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IoBusConfigPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, IoBusConfigPayload::pos,
            ByteBufCodecs.VAR_INT, IoBusConfigPayload::op,
            ByteBufCodecs.VAR_INT, IoBusConfigPayload::index,
            ByteBufCodecs.VAR_LONG, IoBusConfigPayload::value,
            ItemVariant.PACKET_CODEC, IoBusConfigPayload::variant,
            IoBusConfigPayload::new);

    @Override public Type<IoBusConfigPayload> type() { return TYPE; }
}
