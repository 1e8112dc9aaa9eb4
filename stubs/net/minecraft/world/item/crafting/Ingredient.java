/** Stand-in for Minecraft's Ingredient (not the real class): tests stacks by a set of items or an item tag. */
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.jspecify.annotations.Nullable;

/** Either a list of items or an item tag; a stack matches when its item is one of them. */
public final class Ingredient implements Predicate<ItemStack> {
    /** Reads "ns:item", "#ns:tag" or a list of item ids. */
    public static final Codec<Ingredient> CODEC = Codec.either(Codec.STRING, Codec.STRING.listOf()).comapFlatMap(
            Ingredient::read, Ingredient::write);

    /** Sent as the tag id (prefixed with '#') or the list of item ids. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buf) {
            // Ingredients travel as text ids in this stub, whereas Minecraft sends the item holder
            // set's network form of registry ids or a tag.
            int n = buf.readVarInt();
            List<String> ids = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                ids.add(buf.readUtf());
            }
            return ids.size() == 1 ? read(Either.left(ids.get(0))).getOrThrow()
                    : read(Either.right(ids)).getOrThrow();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, Ingredient ingredient) {
            List<String> ids = ingredient.write().map(List::of, list -> list);
            buf.writeVarInt(ids.size());
            for (String id : ids) {
                buf.writeUtf(id);
            }
        }
    };

    private final @Nullable TagKey<Item> tag;
    private final List<Item> items;

    private Ingredient(@Nullable TagKey<Item> tag, List<Item> items) {
        this.tag = tag;
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(item.asItem());
        }
        return new Ingredient(null, List.copyOf(list));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(tag, List.of());
    }

    private static DataResult<Ingredient> read(Either<String, List<String>> form) {
        List<String> ids = form.map(List::of, list -> list);
        if (ids.size() == 1 && ids.get(0).startsWith("#")) {
            Identifier id = Identifier.tryParse(ids.get(0).substring(1));
            return id == null ? DataResult.error(() -> "Bad tag id " + ids.get(0))
                    : DataResult.success(of(TagKey.create(Registries.ITEM, id)));
        }
        if (ids.isEmpty()) {
            return DataResult.error(() -> "Empty ingredient");
        }
        List<Item> list = new ArrayList<>();
        for (String text : ids) {
            Identifier id = Identifier.tryParse(text);
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                return DataResult.error(() -> "Unknown item " + text);
            }
            list.add(BuiltInRegistries.ITEM.getValue(id));
        }
        return DataResult.success(new Ingredient(null, List.copyOf(list)));
    }

    private Either<String, List<String>> write() {
        if (tag != null) {
            return Either.left("#" + tag.location());
        }
        List<String> ids = new ArrayList<>();
        for (Item item : items) {
            ids.add(BuiltInRegistries.ITEM.getKey(item).toString());
        }
        return ids.size() == 1 ? Either.left(ids.get(0)) : Either.right(ids);
    }

    /** Whether the stack's item is in the list or the tag. */
    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return tag != null ? stack.is(tag) : items.contains(stack.getItem());
    }

    /** The matching items as holders (the tag's members for a tag ingredient). */
    public Stream<Holder<Item>> items() {
        if (tag != null) {
            List<Holder<Item>> members = new ArrayList<>();
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
                members.add(holder);
            }
            return members.stream();
        }
        return items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder);
    }

    public boolean isEmpty() {
        return tag == null && items.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && java.util.Objects.equals(tag, other.tag) && items.equals(other.items);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(tag, items);
    }
}
