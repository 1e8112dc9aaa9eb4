package com.ralvivio.v1.industry.vault;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.ListBuilder;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * One vault's persisted item storage — a {@link SavedData} named by the vault's UUID, kept in the
 * server's data storage. The live {@link VaultInventory} is held here.
 */
public final class VaultData extends SavedData {

    /** One slot on disk: the variant and its full long count. */
    private record Entry(ItemVariant item, long count) {

        /**
         * Counts are long, so a stack that passes int range still round-trips.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemVariant.CODEC.fieldOf("item").forGetter(Entry::item),
                Codec.LONG.fieldOf("count").forGetter(Entry::count)).apply(i, Entry::new));
    }

    /**
     * Hand-rolled so that an entry that cannot be read is kept whole and written back unchanged,
     * instead of being dropped and its items lost.
     */
    public static final Codec<VaultData> CODEC = new Codec<>() {

        @Override
        public <T> DataResult<Pair<VaultData, T>> decode(DynamicOps<T> ops, T input) {
            // Input that is not a list fails to decode through getStream's error; each element is
            // read on its own, so one bad entry does not fail the rest.
            return ops.getStream(input).map(stream -> {
                VaultData data = new VaultData();
                stream.forEach(a -> data.read(ops, a));
                // Committed once after every entry has been inserted.
                data.inventory.commit();

                // The whole input is consumed, so nothing is left over.
                return Pair.of(data, ops.empty());
            });
        }

        @Override
        public <T> DataResult<T> encode(VaultData data, DynamicOps<T> ops, T prefix) {
            ListBuilder<T> list = ops.listBuilder();

            data.inventory.forEach((item, count) ->
                    list.add(Entry.CODEC.encodeStart(ops, new Entry(item, count))));

            // Whatever could not be read goes back out verbatim.
            for (Dynamic<?> raw : data.unreadable) {
                // Parked entries are written back in whatever form they were read, after the
                // readable ones.
                list.add(raw.convert(ops).getValue());
            }

            return list.build(prefix);
        }
    };

    private final VaultInventory<ItemVariant> inventory = new VaultInventory<>();

    /** Entries read back but not understood — kept whole so they are not lost to a format mismatch. */
    private final List<Dynamic<?>> unreadable = new ArrayList<>();

    public static SavedDataType<VaultData> type(UUID id) {
        // One saved-data file per vault, named by its UUID under vaults/.
        return new SavedDataType<>(OukaMod.id("vaults/" + id), VaultData::new, CODEC, null);
    }

    /** Get-or-create the storage of one vault. */
    public static VaultData get(MinecraftServer server, UUID id) {
        return server.getDataStorage().computeIfAbsent(type(id));
    }

    public VaultInventory<ItemVariant> inventory() {
        return inventory;
    }

    /** Entries parked because they could not be read back or did not fit. */
    public int unreadable() {
        return unreadable.size();
    }

    private <T> void read(DynamicOps<T> ops, T element) {
        DataResult<Entry> result = Entry.CODEC.parse(ops, element);
        Entry entry = result.result().orElse(null);

        // A blank variant or a count of zero or less is kept raw rather than inserted.
        if (entry == null || entry.item().isBlank() || entry.count() <= 0) {
            unreadable.add(new Dynamic<>(ops, element));

            OukaMod.LOGGER.warn("OUKA vault: kept one unreadable entry as it was ({})",
                    result.error().map(DataResult.Error::message).orElse("blank or empty"));
            return;
        }

        // What does not fit the inventory is parked whole rather than lost or truncated.
        long kept = inventory.insert(entry.item(), entry.count());

        // Only the remainder is parked: inserting 100 when 60 fit parks an entry of 40.
        if (kept < entry.count()) {
            unreadable.add(new Dynamic<>(ops,
                    Entry.CODEC.encodeStart(ops, new Entry(entry.item(), entry.count() - kept)).getOrThrow()));

            OukaMod.LOGGER.warn("OUKA vault: {} of {} did not fit; kept them apart",
                    entry.count() - kept, entry.item());
        }
    }
}
