/*
 * Shared right-click behaviour of the circle casters, where each subclass supplies its admitted
 * modes, cooldown, default data, the cast and its sound, and use() drives them in order. A
 * secondary-use click only sends the selector payload and a sound to that player. A plain click
 * casts on the server with the stack's checked data, then applies the cooldown and the item-used
 * stat on whichever side runs it.
 */
package com.ralvivio.v1.common.item;

import com.ralvivio.v1.common.component.CircleProjectileComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.TrajectoryMode;
import com.ralvivio.v1.common.net.OpenSelectorPayload;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * The circle casters: right click casts with the stack's data and starts the cooldown,
 * Shift + right click opens the radial selector.
 */
public abstract class CircleCastingItem extends Item {

    protected CircleCastingItem(Properties properties) {
        super(properties);
    }

    /** The modes this item admits. */
    public abstract Set<TrajectoryMode> modes();

    /** Cooldown of one shot (ticks). */
    public abstract int cooldown();

    /** The stack's data; a mode this item does not admit is replaced by the default mode. */
    public CircleProjectileComponent data(ItemStack stack) {
        // A stack without stored circle data reads as defaultData(). Only the mode is then checked
        // against modes(), while color index, ring radius and spin speed pass through unchanged;
        // for example, a SPIRAL stack held as the danmaku focus keeps its color but comes back as
        // CONVERGING.
        CircleProjectileComponent data = stack.getOrDefault(OukaDataComponents.CIRCLE_PROJECTILE_DATA, defaultData());
        return modes().contains(data.mode()) ? data : new CircleProjectileComponent(
                data.colorIndex(), data.ringRadius(), data.spinSpeed(), defaultData().mode());
    }

    public abstract CircleProjectileComponent defaultData();

    /** Releases one shot. Only ever called server-side. */
    protected abstract void cast(ServerLevel level, ServerPlayer player, CircleProjectileComponent data);

    protected abstract SoundEvent castSound();

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        // The tooltip reads through data(stack), so it shows the mode that would really be cast,
        // not a stored mode this item does not admit.
        CircleProjectileComponent data = data(stack);
        lines.accept(Component.translatable("ouka.caster.tooltip.color",
                Component.translatable(data.color().translationKey())).withStyle(ChatFormatting.LIGHT_PURPLE));
        lines.accept(Component.translatable("ouka.caster.tooltip.mode",
                Component.translatable(data.mode().translationKey())).withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("ouka.caster.tooltip.select").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // This branch returns before the cooldown and stat lines, so opening the selector never
        // starts a cooldown and is not counted as a use.
        if (player.isSecondaryUseActive()) {
            // Only the server-side player sends the payload and sound; on the client this branch
            // does nothing but still returns SUCCESS.
            if (player instanceof ServerPlayer serverPlayer) {
                ServerPlayNetworking.send(serverPlayer, new OpenSelectorPayload(hand));
                OukaSounds.toPlayer(serverPlayer, OukaSounds.SELECTOR_OPEN, SoundSource.PLAYERS, 0.7f, 1.0f);
            }
            return InteractionResult.SUCCESS; // opening the selector casts nothing
        }

        // Casting and the world sound only happen where both level and player are server types;
        // the client falls straight through to the cooldown.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer serverPlayer) {
            CircleProjectileComponent circle = data(stack);
            cast(server, serverPlayer, circle);
            // The null player sends the sound to everyone nearby, the caster included, and its
            // pitch follows the circle's color index.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    castSound(), SoundSource.PLAYERS, 0.8f,
                    OukaSounds.colorPitch(circle.colorIndex()));
        }
        // This runs on both sides, so the client shows the cooldown without waiting for the
        // server.
        player.getCooldowns().addCooldown(stack, cooldown());
        player.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResult.SUCCESS;
    }
}
