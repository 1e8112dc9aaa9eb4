/** Stand-in for Fabric's item variant (not the real class): an item kind, i.e. */
package net.fabricmc.fabric.api.transfer.v1.item;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Fabric's item variant (not the real class): an item kind, i.e. an item with its data components and
 * no count, kept as a one-item prototype stack. Two variants are equal when item and components are the same.
 */
public final class ItemVariant implements TransferVariant<Item> {
    private static final ItemVariant BLANK = new ItemVariant(ItemStack.EMPTY);

    /** Writes and reads a variant as a (possibly empty) stack. */
    public static final Codec<ItemVariant> CODEC = ItemStack.OPTIONAL_CODEC.xmap(ItemVariant::of, ItemVariant::toStack);

    /** Sends a variant as a (possibly empty) stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemVariant> PACKET_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.map(ItemVariant::of, ItemVariant::toStack);

    private final ItemStack prototype;

    private ItemVariant(ItemStack prototype) {
        this.prototype = prototype;
    }

    /** The blank variant. */
    public static ItemVariant blank() {
        return BLANK;
    }

    /** The kind of the stack (blank for an empty stack). */
    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : new ItemVariant(stack.copyWithCount(1));
    }

    /** The kind of the item, with no data components of its own. */
    public static ItemVariant of(ItemLike item) {
        // This builds a new object on every call, whereas Fabric returns one cached variant per
        // item. Compare variants with equals, not ==.
        return of(new ItemStack(item));
    }

    @Override
    public boolean isBlank() {
        return prototype.isEmpty();
    }

    @Override
    public Item getObject() {
        return prototype.getItem();
    }

    /** The item. */
    public Item getItem() {
        return prototype.getItem();
    }

    /** Whether the item is this one. */
    public boolean isOf(Item item) {
        return prototype.getItem() == item;
    }

    /** Whether the item is in the tag (never for blank). */
    public boolean is(TagKey<Item> tag) {
        return prototype.is(tag);
    }

    /** The tags of the item (none for blank). */
    public Stream<TagKey<Item>> tags() {
        return isBlank() ? Stream.empty() : prototype.typeHolder().tags();
    }

    /** The data components that differ from the item's defaults. */
    public DataComponentPatch getComponentsPatch() {
        return prototype.getComponentsPatch();
    }

    /** Whether the stack is of this kind (an empty stack matches the blank variant). */
    public boolean matches(ItemStack stack) {
        if (isBlank() || stack.isEmpty()) {
            return isBlank() && stack.isEmpty();
        }
        return ItemStack.isSameItemSameComponents(prototype, stack);
    }

    /** A stack of one of this kind (empty for blank). */
    public ItemStack toStack() {
        return toStack(1);
    }

    /** A stack of {@code count} of this kind (empty for blank). */
    public ItemStack toStack(int count) {
        return isBlank() || count <= 0 ? ItemStack.EMPTY : prototype.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant other && matches(other.prototype);
    }

    @Override
    public int hashCode() {
        // Only the item is hashed and components are ignored, unlike Fabric. Equal variants still
        // get the same hash.
        return isBlank() ? 0 : prototype.getItem().hashCode();
    }

    @Override
    public String toString() {
        return isBlank() ? "ItemVariant[blank]" : "ItemVariant[" + prototype + "]";
    }
}
