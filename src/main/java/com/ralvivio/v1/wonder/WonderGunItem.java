package com.ralvivio.v1.wonder;

import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.OukaWeaponComponents;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.UseEffects;

import org.jspecify.annotations.Nullable;

/**
 * A Wonder gun. It carries the firearm core's state and mods components;
 * {@code definition()} is the gun's loaded definition for its roster entry.
 */
public class WonderGunItem extends Item {
    private final WonderRoster roster;

    public WonderGunItem(final Item.Properties properties, final WonderRoster roster) {
        super(properties);
        this.roster = roster;
    }

    /** The gun's mods, or null when the stack has none. */
    public static @Nullable GunMods mods(final ItemStack stack) {
        // Null only when the component was removed; properties() gives every new gun GunMods.NONE.
        return stack.get(OukaWeaponComponents.GUN_MODS);
    }

    /** The gun's state, or the empty state when the stack has none. */
    public static GunState state(final ItemStack stack) {
        final GunState state = stack.get(OukaWeaponComponents.GUN_STATE);
        return state != null ? state : GunState.EMPTY;
    }

    /** The item properties every Wonder gun shares. */
    public static Item.Properties properties(final float adsMoveSpeed) {
        return new Item.Properties()
                .stacksTo(1)
                .component(OukaWeaponComponents.GUN_STATE, GunState.EMPTY)
                .component(OukaWeaponComponents.GUN_MODS, GunMods.NONE)
                .component(DataComponents.USE_EFFECTS, new UseEffects(false, true, adsMoveSpeed));
    }

    public WonderRoster roster() {
        return this.roster;
    }

    public GunDefinition definition() {
        // May be null when no definition is loaded for this roster id; WonderBuiltins.apply checks
        // for that.
        return WonderDefinitions.gun(this.roster.id());
    }

    /**
     * A gun can reach an inventory from anywhere — command, creative, loot, another mod — so its
     * builtin attachments are filled in here the first time it ticks.
     */
    @Override
    public void inventoryTick(final ItemStack stack, final net.minecraft.server.level.ServerLevel level, final net.minecraft.world.entity.Entity owner, @Nullable final EquipmentSlot slot) {
        // Runs only with a ServerLevel, so builtins are applied on the server side.
        WonderBuiltins.apply(stack);
    }

    public static WonderRoster rosterOf(final ItemStack stack) {
        // Returns null for any stack that is not a Wonder gun; callers use that as the "not a gun"
        // test.
        return stack.getItem() instanceof final WonderGunItem gun ? gun.roster : null;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext context, final net.minecraft.world.item.component.TooltipDisplay display, final java.util.function.Consumer<net.minecraft.network.chat.Component> lines, final net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        for (final net.minecraft.network.chat.Component line : WonderHints.lines(this.roster)) {
            lines.accept(line);
        }
        lines.accept(Component.translatable("ouka.wonder.tip.gun_keys"));
    }

    @Override
    public InteractionResult use(final net.minecraft.world.level.Level level, final net.minecraft.world.entity.player.Player player, final net.minecraft.world.InteractionHand hand) {
        // Only the main hand starts a use, so an off-hand gun does nothing.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // An effectively endless use: it lasts until the player releases it.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(final ItemStack stack, final LivingEntity user) {
        // 72000 ticks is an hour at 20 ticks per second, long enough that the use ends only on
        // release.
        return USE_DURATION;
    }

    @Override
    public ItemUseAnimation getUseAnimation(final ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    /**
     * A gun never breaks blocks.
     */
    @Override
    public boolean canDestroyBlock(final ItemStack stack, final net.minecraft.world.level.block.state.BlockState state, final net.minecraft.world.level.Level level, final net.minecraft.core.BlockPos pos, final LivingEntity user) {
        return false;
    }

    public static final int USE_DURATION = 72000;
}
