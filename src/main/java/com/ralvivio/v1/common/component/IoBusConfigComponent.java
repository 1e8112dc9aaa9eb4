/*
 * Holds an IO bus direction and up to nine item variants, each with a keep amount clamped to 0
 * through Integer.MAX_VALUE. Nulls, blanks, duplicates and excess entries are removed by the
 * constructors, whether a value comes from saved data, the network or an edit. Entries keep their
 * given order and are addressed by list index. The edit methods copy the list and rebuild. They
 * return this unchanged on an invalid index, and withEntry also does so for a present variant or a
 * full list.
 */
package com.ralvivio.v1.common.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

/**
 * The configuration of an IO bus: its direction and a list of item variants, each with an amount
 * to keep.
 */
public record IoBusConfigComponent(IoBusConfigComponent.Mode mode, List<IoBusConfigComponent.Entry> entries) {
    /**
     * Saves by serialized name, sends ordinals over the network, and exposes a translation key for
     * display.
     */
    public enum Mode implements StringRepresentable {
        EXPORT("export", "ouka.vault_io_bus.mode.export"),
        IMPORT("import", "ouka.vault_io_bus.mode.import");

        public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);
        /**
         * An out-of-range ordinal maps to index 0, EXPORT, instead of failing. Reordering the
         * constants changes the network ids.
         */
        public static final IntFunction<Mode> BY_ID = ByIdMap.continuous(Mode::ordinal, values(), ByIdMap.OutOfBoundsStrategy.ZERO);
        public static final StreamCodec<ByteBuf, Mode> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, Mode::ordinal);

        private final String name;
        private final String key;

        Mode(String name, String key) {
            this.name = name;
            this.key = key;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /** The translation key of this mode. */
        public String key() {
            return key;
        }
    }

    public record Entry(ItemVariant variant, long keep) {
        /**
         * "item" is required, so an element without it fails and is skipped by ENTRIES_CODEC. A
         * missing or unreadable "keep" becomes 0.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ItemVariant.CODEC.fieldOf("item").forGetter(Entry::variant),
                Codec.LONG.lenientOptionalFieldOf("keep", 0L).forGetter(Entry::keep)
        ).apply(instance, Entry::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ItemVariant.PACKET_CODEC, Entry::variant,
                ByteBufCodecs.VAR_LONG, Entry::keep,
                Entry::new
        );

        /**
         * A null variant becomes blank, and the outer constructor then drops it. keep is clamped,
         * so -5 becomes 0 and 3,000,000,000 becomes 2,147,483,647.
         */
        public Entry {
            if (variant == null) {
                variant = ItemVariant.blank();
            }
            keep = Math.clamp(keep, 0L, MAX_KEEP);
        }
    }

    /**
     * Bounds the constructor, withEntry and the network list alike.
     */
    public static final int MAX_ENTRIES = 9;

    /** Upper bound of an entry's keep amount. */
    public static final long MAX_KEEP = Integer.MAX_VALUE;

    public static final IoBusConfigComponent DEFAULT = new IoBusConfigComponent(Mode.EXPORT, List.of());

    // Skips entries that fail to decode instead of failing the whole list.
    private static final Codec<List<Entry>> ENTRIES_CODEC = new Codec<>() {
        // Used only for encoding; decoding below skips entries that fail instead of failing the
        // list.
        private final Codec<List<Entry>> strict = Entry.CODEC.listOf();

        @Override
        public <T> DataResult<Pair<List<Entry>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).map(stream -> {
                List<Entry> entries = new ArrayList<>();
                stream.forEach(element -> Entry.CODEC.parse(ops, element).result().ifPresent(entries::add));
                return Pair.of(entries, input);
            });
        }

        @Override
        public <T> DataResult<T> encode(List<Entry> input, DynamicOps<T> ops, T prefix) {
            return strict.encode(input, ops, prefix);
        }
    };

    /**
     * A missing or bad "mode" becomes EXPORT, and missing or bad "entries" becomes an empty list.
     */
    public static final Codec<IoBusConfigComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Mode.CODEC.lenientOptionalFieldOf("mode", Mode.EXPORT).forGetter(IoBusConfigComponent::mode),
            ENTRIES_CODEC.lenientOptionalFieldOf("entries", List.of()).forGetter(IoBusConfigComponent::entries)
    ).apply(instance, IoBusConfigComponent::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, IoBusConfigComponent> STREAM_CODEC = StreamCodec.composite(
            Mode.STREAM_CODEC, IoBusConfigComponent::mode,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)), IoBusConfigComponent::entries,
            IoBusConfigComponent::new
    );

    /** Drops null, blank and duplicate entries and keeps at most MAX_ENTRIES, in the given order. */
    public IoBusConfigComponent {
        if (mode == null) {
            mode = Mode.EXPORT;
        }
        List<Entry> kept = new ArrayList<>();
        // Duplicates are found with ItemVariant.equals, so the same item with different components
        // counts as a separate entry.
        List<ItemVariant> seen = new ArrayList<>();
        for (Entry entry : entries == null ? List.<Entry>of() : entries) {
            // The first occurrence of a variant is kept, and entries after the ninth kept one are
            // skipped. For example, [A, B, A, blank, C] becomes [A, B, C].
            if (entry == null || entry.variant().isBlank() || seen.contains(entry.variant())
                    || kept.size() >= MAX_ENTRIES) {
                continue;
            }
            seen.add(entry.variant());
            kept.add(entry);
        }
        entries = List.copyOf(kept);
    }

    /** Index of a variant's entry, or -1. */
    public int indexOf(ItemVariant variant) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).variant().equals(variant)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only for export mode with no entries.
     */
    public boolean defaultSettings() {
        return mode == Mode.EXPORT && entries.isEmpty();
    }

    public IoBusConfigComponent withEntry(ItemVariant variant, long keep) {
        // A blank variant passes this check, but the constructor drops it, so the result holds the
        // same entries.
        if (indexOf(variant) >= 0 || entries.size() >= MAX_ENTRIES) {
            return this;
        }
        List<Entry> next = new ArrayList<>(entries);
        next.add(new Entry(variant, keep));
        return new IoBusConfigComponent(mode, next);
    }

    public IoBusConfigComponent withoutEntry(int index) {
        if (index < 0 || index >= entries.size()) {
            return this;
        }
        List<Entry> next = new ArrayList<>(entries);
        // Entries after the removed index shift down by one, so an index held by a caller refers
        // to a different entry after this call.
        next.remove(index);
        return new IoBusConfigComponent(mode, next);
    }

    public IoBusConfigComponent withKeep(int index, long keep) {
        if (index < 0 || index >= entries.size()) {
            return this;
        }
        List<Entry> next = new ArrayList<>(entries);
        // The new keep is clamped by the Entry constructor.
        next.set(index, new Entry(next.get(index).variant(), keep));
        return new IoBusConfigComponent(mode, next);
    }

    public IoBusConfigComponent withMode(Mode mode) {
        // A null mode becomes EXPORT in the constructor.
        return new IoBusConfigComponent(mode, entries);
    }
}
