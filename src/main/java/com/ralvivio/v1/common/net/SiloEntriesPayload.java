package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Entries batch for a silo's screen, keyed by the open {@code containerId}.
 *
 * <p>Holds at most {@link #MAX_PER_PAYLOAD} entries per packet. {@link #reset} means "discard prior entries
 * before applying".
 */
public record SiloEntriesPayload(int containerId, boolean reset, List<Entry> entries) implements CustomPacketPayload {

    /** Per-packet ceiling. */
    public static final int MAX_PER_PAYLOAD = 256;

    /** One entry — the variant, its amount and its touched value. */
    public record Entry(ItemVariant variant, long count, long touched) {
        /**
         * Counts and touched values are VAR_LONG, so small numbers stay short on the wire and
         * negatives take ten bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ItemVariant.PACKET_CODEC, Entry::variant,
                ByteBufCodecs.VAR_LONG, Entry::count,
                ByteBufCodecs.VAR_LONG, Entry::touched,
                Entry::new
        );
    }

    /**
     * Both sides must register this id for entry batches to arrive.
     */
    public static final Type<SiloEntriesPayload> TYPE = new Type<>(OukaMod.id("subspace_silo_entries"));

    /**
     * Decoding rejects a list longer than MAX_PER_PAYLOAD, so senders must split larger sets, for
     * example 600 entries into 256, 256 and 88 with reset only on the first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SiloEntriesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SiloEntriesPayload::containerId,
            ByteBufCodecs.BOOL, SiloEntriesPayload::reset,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_PER_PAYLOAD)), SiloEntriesPayload::entries,
            SiloEntriesPayload::new
    );

    @Override
    public Type<SiloEntriesPayload> type() {
        return TYPE;
    }
}
