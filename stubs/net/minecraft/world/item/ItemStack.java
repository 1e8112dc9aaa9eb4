/** Stand-in for Minecraft's ItemStack (not the real class): an item, a count and the stack's data components. */
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** A count of one item kind with its own data components (copied from the item's defaults, then changed). */
public final class ItemStack implements DataComponentGetter {
    /** The empty stack: no item, count zero. */
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /** Encodes {id, count, components}; decoding an empty stack fails. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(s -> BuiltInRegistries.ITEM.getKey(s.getItem())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStack::fromParts));

    /** Like CODEC, but an empty stack encodes as an empty map and anything undecodable decodes as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
            return input.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(input, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            // Any decode failure gives EMPTY here; Minecraft fails on input that is not an empty
            // map.
            DataResult<Pair<ItemStack, T>> result = CODEC.decode(ops, input);
            return result.result().isPresent() ? result : DataResult.success(Pair.of(EMPTY, input));
        }
    };

    /** Writes count, then id and component patch when not empty. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) {
                return EMPTY;
            }
            // The item travels as an identifier; Minecraft sends a registry id, so the bytes
            // differ.
            Identifier id = Identifier.STREAM_CODEC.decode(buf);
            DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buf);
            return fromParts(id, count, patch);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getCount());
            Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.ITEM.getKey(stack.getItem()));
            DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
        }
    };

    /** Like OPTIONAL_STREAM_CODEC but refuses empty stacks. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            if (stack.isEmpty()) {
                throw new IllegalStateException("Empty ItemStack not allowed");
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                throw new IllegalStateException("Empty ItemStack not allowed");
            }
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;
    /**
     * Enchantments sit outside the components, so the codecs and getComponentsPatch drop them;
     * Minecraft keeps them in a component.
     */
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    private ItemStack(Void empty) {
        this.item = null;
        this.count = 0;
        this.components = new LinkedHashMap<>();
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.item.defaultComponents());
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    private static ItemStack fromParts(Identifier id, int count, DataComponentPatch patch) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(patch);
        return stack;
    }

    /** The item, or null for the empty stack (callers get AIR from getItem). */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    /** The item as a registry holder. */
    public Holder<Item> typeHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Caps the count at the given size. */
    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    /** Takes up to amount items off into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** Removes the stack's whole content, returning it. */
    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && typeHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** Same item and equal components (counts may differ). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.components.equals(b.components)
                && a.enchantments.equals(b.enchantments);
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // Data components

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets a component, returning the previous value. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) {
            return remove(type);
        }
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** Replaces a component with the result of the function applied to it (or to the fallback). */
    public <T> @Nullable T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    /** Sets every component of the map. */
    public void applyComponents(DataComponentMap map) {
        for (DataComponentType<?> type : map.keySet()) {
            components.put(type, map.get(type));
        }
    }

    /** Applies a patch: sets its values and removes its removals. */
    public void applyComponents(DataComponentPatch patch) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            if (entry.getValue().isPresent()) {
                components.put(entry.getKey(), entry.getValue().get());
            } else {
                components.remove(entry.getKey());
            }
        }
    }

    /** The difference between this stack's components and its item's defaults. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        if (isEmpty()) {
            return DataComponentPatch.EMPTY;
        }
        Map<DataComponentType<?>, Object> defaults = item.defaultComponents();
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Object> entry : components.entrySet()) {
            if (!Objects.equals(defaults.get(entry.getKey()), entry.getValue())) {
                builder.set((DataComponentType) entry.getKey(), entry.getValue());
            }
        }
        for (DataComponentType<?> type : defaults.keySet()) {
            if (!components.containsKey(type)) {
                builder.remove(type);
            }
        }
        return builder.build();
    }

    // Stack size and durability

    public int getMaxStackSize() {
        // Reads the item's setting, not a per-stack MAX_STACK_SIZE component as Minecraft does;
        // the empty stack gives 64 here, 1 in Minecraft.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public int getMaxDamage() {
        // Reads the item's setting, not a per-stack MAX_DAMAGE component as Minecraft does.
        return isEmpty() ? 0 : item.getMaxDamage();
    }

    public boolean isDamageableItem() {
        // Ignores the UNBREAKABLE component, which Minecraft checks here.
        return getMaxDamage() > 0 && has(DataComponents.DAMAGE);
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    /** Wears the item by amount; it breaks (count drops by one) at full damage. Creative players take no wear. */
    public void hurtAndBreak(int amount, LivingEntity user, EquipmentSlot slot) {
        // Unlike Minecraft, this stub also wears items on the client and ignores Unbreaking, with
        // no break event or sound.
        if (!isDamageableItem() || amount <= 0 || user instanceof Player player && player.hasInfiniteMaterials()) {
            return;
        }
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            set(DataComponents.DAMAGE, 0);
        } else {
            set(DataComponents.DAMAGE, damage);
        }
    }

    /** Wears the item held in the hand. */
    public void hurtAndBreak(int amount, LivingEntity user, InteractionHand hand) {
        hurtAndBreak(amount, user, hand.asEquipmentSlot());
    }

    /** Uses up amount items unless the user has infinite materials. */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (user == null || !(user instanceof Player player && player.hasInfiniteMaterials())) {
            shrink(amount);
        }
    }

    // Enchantments

    /** Adds an enchantment at the level (keeping the higher one). */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.merge(enchantment, level, Math::max);
    }

    /** The enchantment level, 0 when absent. */
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public Map<Holder<Enchantment>, Integer> enchantmentLevels() {
        return enchantments;
    }

    // Names and use

    /** The custom name if set, else the item's name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** The lines shown when the stack is hovered: its name, then what its item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, TooltipFlag flag) {
        // Only the name and the item's own lines; Minecraft also adds component lines such as
        // enchantments.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    /** The name in brackets, as shown in chat. */
    public Component getDisplayName() {
        // Unlike Minecraft, this stub adds no rarity colour, no italics for custom names and no
        // hover tooltip.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    /** Whether the player may break the block with this stack. */
    public boolean canDestroyBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return getItem().canDestroyBlock(this, state, level, pos, player);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Unlike Minecraft, this stub makes no adventure-mode check and records no use statistic.
        return getItem().useOn(context);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public int getUseDuration(LivingEntity user) {
        return getItem().getUseDuration(this, user);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
