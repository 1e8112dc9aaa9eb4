/** Stand-in for Minecraft's Player (not the real class): a living entity with a profile, inventory, abilities and food. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.stats.Stat;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A player: profile, inventory, abilities, food, cooldowns, experience and the open menu. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    private int modelParts = 0x7F;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    /** The player's own inventory menu. */
    public final InventoryMenu inventoryMenu;
    /** The menu shown; the inventory menu when nothing else is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventoryMenu = new InventoryMenu(inventory, this);
        this.containerMenu = inventoryMenu;
    }

    /** Player attributes: living ones plus attack damage and speed and block break speed. */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_BREAK_SPEED);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    /** Whether in creative mode (the abilities' instant build). */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    /** Whether items are never used up (creative). */
    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    /** Whether the secondary use (sneak-use) is active. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** The permissions held; none for a plain player. */
    public PermissionSet permissions() {
        return PermissionSet.NO_PERMISSIONS;
    }

    /** Whether the player may change blocks. */
    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    /** Whether broken blocks drop nothing (creative). */
    public boolean preventsBlockDrops() {
        return abilities.instabuild;
    }

    /** Whether the block drops when this player breaks it with the held item. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** Mining speed against the block with the held item and the block break speed attribute. */
    public float getDestroySpeed(BlockState state) {
        // Only the off-ground penalty applies; Minecraft also weighs haste, mining fatigue and
        // being underwater.
        float speed = getMainHandItem().getDestroySpeed(state);
        speed *= (float) getAttributeValue(Attributes.BLOCK_BREAK_SPEED);
        if (!onGround()) {
            speed /= 5.0F;
        }
        return speed;
    }

    /** Whether the player may use command blocks and the like (creative operator). */
    public boolean canUseGameMasterBlocks() {
        return abilities.instabuild && permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** Players move themselves. */
    @Override
    public boolean isClientAuthoritative() {
        return true;
    }

    /** The movement since the previous tick. */
    @Override
    public Vec3 getKnownMovement() {
        return new Vec3(getX() - xo, getY() - yo, getZ() - zo);
    }

    /** Shows the message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    /** Called after abilities change; nothing to send in one process. */
    public void onUpdateAbilities() {
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        return (modelParts & part.getMask()) == part.getMask();
    }

    // The hands come from the inventory's selected slot and the off-hand slot.

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setSelectedItem(stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** A rider's tick; on the server a player holding the shift key leaves its vehicle instead. */
    @Override
    public void rideTick() {
        if (!level().isClientSide() && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            return;
        }
        super.rideTick();
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        if (getPose() == Pose.STANDING || getPose() == Pose.CROUCHING) {
            setPose(isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING);
        }
        if (level() instanceof ServerLevel server) {
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (!stack.isEmpty()) {
                    stack.getItem().inventoryTick(stack, server, this, equipmentSlotOf(i));
                }
            }
            if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
                closeContainer();
            }
        }
    }

    @Override
    public void aiStep() {
        // While flying, the whole living step is skipped; Minecraft's player still runs it and
        // moves.
        if (!abilities.flying) {
            super.aiStep();
        }
    }

    /** The equipment slot an inventory index stands for, or null for the plain slots (but the selected one). */
    private @Nullable EquipmentSlot equipmentSlotOf(int index) {
        if (index == inventory.getSelectedSlot()) {
            return EquipmentSlot.MAINHAND;
        }
        return switch (index - Inventory.INVENTORY_SIZE) {
            case 0 -> EquipmentSlot.FEET;
            case 1 -> EquipmentSlot.LEGS;
            case 2 -> EquipmentSlot.CHEST;
            case 3 -> EquipmentSlot.HEAD;
            case 4 -> EquipmentSlot.OFFHAND;
            default -> null;
        };
    }

    /** A melee hit with the attack damage attribute; exhausts the player a little. */
    public void attack(Entity target) {
        // Deals the bare attribute; Minecraft also weighs the attack cooldown, critical hits,
        // enchantments and knockback.
        if (!target.isAttackable() || !(level() instanceof ServerLevel server)) {
            return;
        }
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (damage > 0.0F && target.hurtServer(server, damageSources().playerAttack(this), damage)) {
            causeFoodExhaustion(0.1F);
        }
    }

    /** Adds food exhaustion unless invulnerable. */
    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable) {
            foodData.addExhaustion(exhaustion);
        }
    }

    // Items out of the inventory

    /** Throws the stack in front of the player as an item entity. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    /**
     * throwRandomly and retainOwnership are ignored; Minecraft throws in a random direction and
     * records the thrower when asked.
     */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack.copy());
        entity.setPickUpDelay(40);
        Vec3 look = getLookAngle().scale(0.3);
        entity.setDeltaMovement(look.x, 0.1, look.z);
        stack.setCount(0);
        level().addFreshEntity(entity);
        return entity;
    }

    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        return drop(stack, throwRandomly, false);
    }

    // Messages, stats, experience

    /** Prints the message for this player. */
    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println("[" + gameProfile.name() + (overlay ? " action bar" : "") + "] " + message.getString());
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    /** Adds experience points, levelling up as the bar fills. */
    public void giveExperiencePoints(int points) {
        totalExperience = Math.max(0, totalExperience + points);
        experienceProgress += (float) points / getXpNeededForNextLevel();
        while (experienceProgress < 0.0F && experienceLevel > 0) {
            experienceLevel--;
            experienceProgress += 1.0F;
        }
        experienceProgress = Math.max(0.0F, experienceProgress);
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // Reach and menus

    public double blockInteractionRange() {
        // Fixed values; Minecraft reads the block interaction range attribute (4.5, plus 0.5 in
        // creative).
        return isCreative() ? 5.0 : 4.5;
    }

    public double entityInteractionRange() {
        // Fixed 3; Minecraft reads the entity interaction range attribute, plus 2 in creative.
        return 3.0;
    }

    /** Whether the block is within reach (plus the buffer). */
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double reach = blockInteractionRange() + buffer;
        // Measures to the block's centre; Minecraft measures to the nearest point of the block's
        // box.
        return getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) < reach * reach;
    }

    /** Opens a menu; a plain player has no server side to open it on. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Closes the open menu, going back to the inventory menu. */
    public void closeContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
        }
        containerMenu = inventoryMenu;
    }

    /**
     * Always false in this stub; in Minecraft the game mode decides.
     */
    @Override
    public boolean isSpectator() {
        return false;
    }
}
