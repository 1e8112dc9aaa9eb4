/*
 * Sends a silo screen's manual item order as a list of item variants, tagged with the open
 * container id and a reset flag; the codec writes the id, the flag and then the list.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Manual ordering snapshot for {@link SiloEntriesPayload}. */
public record SiloManualPayload(int containerId, boolean reset, List<ItemVariant> order) implements CustomPacketPayload {

    /** Per-packet ceiling. */
    public static final int MAX_PER_PAYLOAD = 256;

    public static final Type<SiloManualPayload> TYPE = new Type<>(OukaMod.id("subspace_silo_manual"));

    /**
     * The list codec writes a length before the variants and rejects any list longer than
     * MAX_PER_PAYLOAD, so an order of 600 variants needs three packets of 256, 256 and 88.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SiloManualPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SiloManualPayload::containerId,
            ByteBufCodecs.BOOL, SiloManualPayload::reset,
            ItemVariant.PACKET_CODEC.apply(ByteBufCodecs.list(MAX_PER_PAYLOAD)), SiloManualPayload::order,
            SiloManualPayload::new
    );

    @Override
    public Type<SiloManualPayload> type() {
        return TYPE;
    }
}
