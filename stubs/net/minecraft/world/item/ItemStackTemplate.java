/** Stand-in for Minecraft's ItemStackTemplate (not the real class): an immutable item, count and component patch. */
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** A recipe result: which item, how many, and which components; create() makes a fresh stack. */
public record ItemStackTemplate(Item item, int count, DataComponentPatch components) {
    /** Reads {id, count (default 1), components (default none)}. */
    public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(t -> BuiltInRegistries.ITEM.getKey(t.item())),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemStackTemplate::components)
    ).apply(i, (id, count, patch) -> new ItemStackTemplate(BuiltInRegistries.ITEM.getValue(id), count, patch)));

    /** Sent as item id, count and patch. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStackTemplate decode(RegistryFriendlyByteBuf buf) {
            Identifier id = Identifier.STREAM_CODEC.decode(buf);
            int count = buf.readVarInt();
            DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buf);
            return new ItemStackTemplate(BuiltInRegistries.ITEM.getValue(id), count, patch);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStackTemplate template) {
            Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.ITEM.getKey(template.item()));
            buf.writeVarInt(template.count());
            DataComponentPatch.STREAM_CODEC.encode(buf, template.components());
        }
    };

    public ItemStackTemplate(Item item) {
        this(item, 1, DataComponentPatch.EMPTY);
    }

    public ItemStackTemplate(Item item, int count) {
        this(item, count, DataComponentPatch.EMPTY);
    }

    /** A new stack of the item and count, with the patch applied. */
    public ItemStack create() {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }

}
