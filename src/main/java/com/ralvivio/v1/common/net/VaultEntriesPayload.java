package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A server telling the client what is in the vault.
 *
 * <p>Chunked: {@code reset} marks the first chunk of a sync; later chunks add to it. Each payload
 * carries at most {@link #MAX_PER_PAYLOAD} entries.</p>
 */
public record VaultEntriesPayload(int containerId, boolean reset, List<Entry> entries)
        implements CustomPacketPayload {

    /**
     * Also the decode limit: a list longer than this fails to decode, so senders must split into
     * chunks of at most 256.
     */
    public static final int MAX_PER_PAYLOAD = 256;

    public record Entry(ItemVariant variant, long count) {

        /**
         * Count is a VarLong, so stock beyond int range survives the trip; small counts take only
         * a byte or two.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ItemVariant.PACKET_CODEC, Entry::variant,
                ByteBufCodecs.VAR_LONG, Entry::count,
                Entry::new);
    }

    public static final Type<VaultEntriesPayload> TYPE = new Type<>(OukaMod.id("vault_entries"));

    /**
     * A receiver should clear its view on a payload with reset set and append otherwise; the first
     * chunk of every sync must set it, even when the vault is empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VaultEntriesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VaultEntriesPayload::containerId,
            ByteBufCodecs.BOOL, VaultEntriesPayload::reset,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_PER_PAYLOAD)), VaultEntriesPayload::entries,
            VaultEntriesPayload::new);

    @Override
    public Type<VaultEntriesPayload> type() {
        return TYPE;
    }
}
