/*
 * Holds up to five filter slots, each with a ghost item variant, a match mode and, in tag mode
 * only, an item tag, and answers whether a stack passes by handing the entries and item
 * comparisons to HopperFilterRules. Entries are normalized twice. The Entry constructor repairs
 * nulls and mismatched mode and tag pairs. The outer constructor then drops unusable entries and
 * sorts by slot, so decoded, received and edited values all keep the same invariants. Edit methods
 * never mutate: they copy the list and rebuild through the constructor. Saved data decodes
 * leniently and skips bad entries, while network lists are bounded to SLOTS entries.
 */
package com.ralvivio.v1.common.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.industry.hopper.HopperFilterMode;
import com.ralvivio.v1.industry.hopper.HopperFilterRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/**
 * The filter stored on a hopper: each entry gives one of the filter slots a ghost item and a
 * match mode.
 */
public record HopperFilterComponent(List<HopperFilterComponent.Entry> entries) {
    /** Number of filter slots. */
    public static final int SLOTS = 5;

    /**
     * Record accessors and tagOrNull give HopperFilterRules what it reads from each rule.
     */
    public record Entry(int slot, ItemVariant ghost, HopperFilterMode mode, Optional<TagKey<Item>> tag)
            implements HopperFilterRules.Rule<ItemVariant, TagKey<Item>> {
        /**
         * "slot" and "item" are required, so an element without them fails and is skipped by
         * ENTRIES_CODEC. A missing or unreadable "mode" becomes EXACT and a missing or unreadable
         * "tag" becomes empty.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("slot").forGetter(Entry::slot),
                ItemVariant.CODEC.fieldOf("item").forGetter(Entry::ghost),
                HopperFilterMode.CODEC.lenientOptionalFieldOf("mode", HopperFilterMode.EXACT).forGetter(Entry::mode),
                TagKey.codec(Registries.ITEM).lenientOptionalFieldOf("tag").forGetter(Entry::tag)
        ).apply(instance, Entry::new));

        /**
         * Fields are written and read in this order, slot, ghost, mode, tag, so both sides must
         * use the same layout.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Entry::slot,
                ItemVariant.PACKET_CODEC, Entry::ghost,
                HopperFilterMode.STREAM_CODEC, Entry::mode,
                ByteBufCodecs.optional(TagKey.streamCodec(Registries.ITEM)), Entry::tag,
                Entry::new
        );

        /**
         * Nulls are replaced first so the mode and tag checks below can use the fields. For
         * example, (0, stone, TAG, empty) ends as EXACT, and (0, stone, EXACT, some tag) loses its
         * tag.
         */
        public Entry {
            if (ghost == null) {
                ghost = ItemVariant.blank();
            }
            if (mode == null) {
                mode = HopperFilterMode.EXACT;
            }
            if (tag == null) {
                tag = Optional.empty();
            }
            // Tag mode without a tag falls back to exact; only tag mode keeps a tag.
            if (mode == HopperFilterMode.TAG && tag.isEmpty()) {
                mode = HopperFilterMode.EXACT;
            }
            if (mode != HopperFilterMode.TAG) {
                tag = Optional.empty();
            }
        }

        /**
         * Null for every entry not in TAG mode, because the constructor clears the tag there.
         */
        @Override
        public @Nullable TagKey<Item> tagOrNull() {
            return tag.orElse(null);
        }
    }

    public static final HopperFilterComponent EMPTY = new HopperFilterComponent(List.of());

    // Skips entries that fail to decode instead of failing the whole list.
    private static final Codec<List<Entry>> ENTRIES_CODEC = new Codec<>() {
        // Used only for encoding; a built instance already holds only valid entries.
        private final Codec<List<Entry>> strict = Entry.CODEC.listOf();

        @Override
        public <T> DataResult<Pair<List<Entry>, T>> decode(DynamicOps<T> ops, T input) {
            // getStream fails on a non-list input, so that case still errors. CODEC's lenient
            // field then turns it into an empty list.
            return ops.getStream(input).map(stream -> {
                List<Entry> entries = new ArrayList<>();
                // Each element is parsed on its own, and result() is empty on an error, so one bad
                // entry is dropped without losing the rest.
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
     * A missing or malformed "entries" field yields an empty filter. Decoded entries still pass
     * through the constructor's slot checks.
     */
    public static final Codec<HopperFilterComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ENTRIES_CODEC.lenientOptionalFieldOf("entries", List.of()).forGetter(HopperFilterComponent::entries)
    ).apply(instance, HopperFilterComponent::new));

    /**
     * list(SLOTS) bounds the received list length to 5. Slot range and duplicates are still
     * checked by the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HopperFilterComponent> STREAM_CODEC = Entry.STREAM_CODEC
            .apply(ByteBufCodecs.list(SLOTS))
            .map(HopperFilterComponent::new, HopperFilterComponent::entries);

    /**
     * Supplies ItemVariant comparisons to HopperFilterRules: same item, identical component patch,
     * identical patch ignoring damage, and tag membership.
     */
    private static final HopperFilterRules.Kinds<ItemVariant, TagKey<Item>> KINDS = new HopperFilterRules.Kinds<>() {
        @Override
        public boolean sameItem(ItemVariant a, ItemVariant b) {
            return a.getItem() == b.getItem();
        }

        @Override
        public boolean sameComponents(ItemVariant a, ItemVariant b) {
            return a.getComponentsPatch().equals(b.getComponentsPatch());
        }

        @Override
        public boolean sameComponentsButDamage(ItemVariant a, ItemVariant b) {
            // Two swords of the same item that differ only in damage match here but not in
            // sameComponents.
            return withoutDamage(a.getComponentsPatch()).equals(withoutDamage(b.getComponentsPatch()));
        }

        @Override
        public boolean inTag(ItemVariant stack, TagKey<Item> tag) {
            return stack.is(tag);
        }
    };

    /** One entry per slot, slot inside range, holding a real item, in slot order. Null entries,
     * out-of-range or duplicate slots and blank ghosts are dropped. */
    public HopperFilterComponent {
        List<Entry> kept = new ArrayList<>();
        // Marks slots already filled, so the first entry for a slot wins. For example, [3 dirt, 1
        // stone, 3 sand, 7 glass] becomes [1 stone, 3 dirt].
        boolean[] taken = new boolean[SLOTS];
        for (Entry entry : entries == null ? List.<Entry>of() : entries) {
            // The range checks come before taken[entry.slot()], so a negative slot or one of 5 or
            // more is rejected before it could index the array.
            if (entry == null || entry.slot() < 0 || entry.slot() >= SLOTS
                    || entry.ghost().isBlank() || taken[entry.slot()]) {
                continue;
            }
            taken[entry.slot()] = true;
            kept.add(entry);
        }
        kept.sort(Comparator.comparingInt(Entry::slot));
        // The stored list is unmodifiable, so edits must go through the with methods.
        entries = List.copyOf(kept);
    }

    /** The patch without its damage component. */
    private static DataComponentPatch withoutDamage(DataComponentPatch patch) {
        // Removes the damage entry from the patch whether it set or removed damage, so only the
        // other components are compared.
        return patch.forget(type -> type == DataComponents.DAMAGE);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Slots are unique after construction, so at most one entry matches.
     */
    public Optional<Entry> entry(int slot) {
        for (Entry entry : entries) {
            if (entry.slot() == slot) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns blank for an unset or out-of-range slot.
     */
    public ItemVariant ghost(int slot) {
        return entry(slot).map(Entry::ghost).orElse(ItemVariant.blank());
    }

    public boolean passes(ItemVariant stack) {
        return HopperFilterRules.passes(entries, stack, KINDS);
    }

    /**
     * Setting a ghost resets the slot to EXACT with no tag. A null or blank ghost clears the slot
     * instead.
     */
    public HopperFilterComponent withGhost(int slot, ItemVariant ghost) {
        if (ghost == null || ghost.isBlank()) {
            return without(slot);
        }
        return with(new Entry(slot, ghost, HopperFilterMode.EXACT, Optional.empty()));
    }

    /** Mode edits on an empty slot are ignored. */
    public HopperFilterComponent withMode(int slot, HopperFilterMode mode, @Nullable TagKey<Item> tag) {
        Optional<Entry> current = entry(slot);
        if (current.isEmpty()) {
            return this;
        }
        // The tag is kept only for TAG mode, and TAG with a null tag becomes EXACT in the Entry
        // constructor.
        return with(new Entry(slot, current.get().ghost(), mode, Optional.ofNullable(tag)));
    }

    /**
     * For a slot with no entry, the result holds the same entries as this.
     */
    public HopperFilterComponent without(int slot) {
        List<Entry> next = new ArrayList<>(entries);
        next.removeIf(entry -> entry.slot() == slot);
        return new HopperFilterComponent(next);
    }

    private HopperFilterComponent with(Entry entry) {
        List<Entry> next = new ArrayList<>(entries);
        // The old entry for the slot is removed first, so the constructor's first-wins rule cannot
        // discard the new one. Sorting in the constructor restores slot order.
        next.removeIf(existing -> existing.slot() == entry.slot());
        next.add(entry);
        return new HopperFilterComponent(next);
    }
}
