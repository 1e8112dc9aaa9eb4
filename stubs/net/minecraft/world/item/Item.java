/** Stand-in for Minecraft's Item (not the real class): an item kind with its properties and use hooks. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** An item kind: default components, stack size, durability and the hooks the game calls. */
public class Item implements ItemLike {
    /** The item each block places, filled in by BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Map<DataComponentType<?>, Object> components;
    private final int maxStackSize;
    private final int maxDamage;
    private final @Nullable ResourceKey<Item> id;
    private final String descriptionId;
    private final boolean fireResistant;
    private final @Nullable EquipmentSlot equipSlot;
    private final @Nullable ArmorMaterial armorMaterial;
    private final @Nullable ArmorType armorType;
    private final @Nullable EntityType<?> spawnEggType;

    public Item(Properties properties) {
        this.components = new LinkedHashMap<>(properties.components);
        if (properties.id != null) {
            // An item's model is the one under its own id unless its properties name another.
            components.putIfAbsent(DataComponents.ITEM_MODEL, properties.id.identifier());
        }
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.id = properties.id;
        this.fireResistant = properties.fireResistant;
        this.equipSlot = properties.equipSlot;
        this.armorMaterial = properties.armorMaterial;
        this.armorType = properties.armorType;
        this.spawnEggType = properties.spawnEggType;
        // Without an id this gives a fallback key; Minecraft throws here because an item id must
        // be set.
        this.descriptionId = properties.descriptionId != null ? properties.descriptionId
                : id == null ? "item.unregistered"
                : "item." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
    }

    /** The item placing the block, or AIR-like null when none. */
    public static @Nullable Item byBlock(Block block) {
        // Gives null for a block without an item; Minecraft gives AIR.
        return BY_BLOCK.get(block);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** Default components copied into every new stack of this item. */
    public Map<DataComponentType<?>, Object> defaultComponents() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public @Nullable ResourceKey<Item> id() {
        return id;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public boolean isFireResistant() {
        return fireResistant;
    }

    /** The armour material for worn armour pieces, else null. */
    public @Nullable ArmorMaterial getArmorMaterial() {
        return armorMaterial;
    }

    /** The armour piece kind for worn armour pieces, else null. */
    public @Nullable ArmorType getArmorType() {
        return armorType;
    }

    /** The entity type a spawn egg makes, else null. */
    public @Nullable EntityType<?> getSpawnEggType() {
        return spawnEggType;
    }

    /** The translated name of this item. */
    public Component getName() {
        return Component.translatable(descriptionId);
    }

    /** The name shown for the stack. */
    public Component getName(ItemStack stack) {
        // Ignores the stack's ITEM_NAME component, which Minecraft returns here.
        return getName();
    }

    /** A stack of one of this item. */
    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** Called when the item is used on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Called when the item is used in the air: equippable items swap into their slot. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Unlike Minecraft, this stub reads no consumable or equippable component; only the slot
        // set in properties makes use swap.
        if (equipSlot == null) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(equipSlot);
        if (ItemStack.isSameItemSameComponents(held, worn)) {
            return InteractionResult.FAIL;
        }
        player.setItemSlot(equipSlot, held.copy());
        player.setItemInHand(hand, worn.copy());
        return InteractionResult.SUCCESS;
    }

    /** What the player looks at within block reach (blocks, and fluids as the mode says). */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluidMode) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluidMode, player));
    }

    /** Called each tick while the stack is in use, with the ticks of use left. */
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    /** Called when a held use ends early; true if it did something. */
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    /** Called when a held use completes. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    /** Called each tick while the stack sits in an entity's inventory. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
    }

    /** Adds tooltip lines. */
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
    }

    public boolean isFoil(ItemStack stack) {
        return false;
    }

    /** Whether a player holding this may break the block. */
    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity user) {
        return true;
    }

    /** Mining speed against the block, from the tool component when present. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        var tool = stack.get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    /** Whether the block drops when mined with this stack. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        var tool = stack.get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    /** Called after the stack mined a block; tools lose durability. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Returns true even without a tool and wears on the client too; Minecraft returns false
        // then and wears only on the server.
        var tool = stack.get(DataComponents.TOOL);
        if (tool != null && tool.damagePerBlock() > 0 && state.getDestroySpeed(level, pos) != 0.0F) {
            stack.hurtAndBreak(tool.damagePerBlock(), miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    @Override
    public String toString() {
        return id == null ? "item" : id.identifier().toString();
    }

    /** What a tooltip may read: the registries and the tick rate. */
    public interface TooltipContext {
        /** A context with nothing attached. */
        TooltipContext EMPTY = new TooltipContext() {
        };

        default net.minecraft.core.HolderLookup.@Nullable Provider registries() {
            return null;
        }

        default float tickRate() {
            return 20.0F;
        }

        /** A context over the level's registries. */
        static TooltipContext of(@Nullable Level level) {
            return level == null ? EMPTY : new TooltipContext() {
                @Override
                public net.minecraft.core.HolderLookup.Provider registries() {
                    return level.registryAccess();
                }
            };
        }
    }

    /** Settings for a new item, kept as given. */
    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        int maxStackSize = 64;
        int maxDamage;
        @Nullable ResourceKey<Item> id;
        @Nullable String descriptionId;
        boolean fireResistant;
        @Nullable EquipmentSlot equipSlot;
        @Nullable ArmorMaterial armorMaterial;
        @Nullable ArmorType armorType;
        @Nullable EntityType<?> spawnEggType;

        /** Sets a default component. */
        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** Makes the item damageable; damageable items do not stack. */
        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** Makes the item survive fire and lava. */
        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        /** Makes the item wearable in the slot (use swaps it in). */
        public Properties equippable(EquipmentSlot slot) {
            this.equipSlot = slot;
            return this;
        }

        /** An armour piece of the material: durability from the piece kind, worn in its slot, adding defense. */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            // Unlike Minecraft, this stub adds no armour attributes, enchantability or repair
            // item.
            durability(type.getDurability(material.durability()));
            this.armorMaterial = material;
            this.armorType = type;
            return equippable(type.getSlot());
        }

        /** A spawn egg of the entity type. */
        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }

        /** Uses the block's translation key instead of an item key. */
        public Properties useBlockDescriptionPrefix() {
            // Works only after setId; Minecraft derives the block key from the id whenever it is
            // set.
            if (id != null) {
                this.descriptionId = "block." + id.identifier().getNamespace() + "."
                        + id.identifier().getPath().replace('/', '.');
            }
            return this;
        }
    }
}
