/*
 * Turns a capsule stack into player experience. On use it reads the points in one capsule from the
 * STORED_XP component and multiplies them by the stack count through AuraCapsule.absorbed. The
 * server then grants that total and removes the component, which empties the whole stack. The same
 * stored read also drives the glint and the tooltip.
 */
package com.ralvivio.v1.industry.grinder;

import com.ralvivio.v1.common.component.OukaDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Portable XP store filled by the grinder. The stored points live in the
 * {@link OukaDataComponents#STORED_XP} component; using the item pours the points of the whole
 * stack into the player and empties it.
 */
public class AuraCapsuleItem extends Item {

    public static final Component HINT_EMPTY =
            Component.translatable("ouka.aura_capsule.hint.empty");
    public static final Component HINT_USE =
            Component.translatable("ouka.aura_capsule.hint.use");

    public AuraCapsuleItem(Properties properties) {
        super(properties);
    }

    /** Orbs inside one capsule. */
    public static int stored(ItemStack stack) {
        // Negative component values read as zero, so use, glint and tooltip all treat them as an
        // empty capsule.
        return Math.max(0, stack.getOrDefault(OukaDataComponents.STORED_XP, 0));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        int each = stored(stack);
        // PASS on an empty capsule lets other interactions run. Both sides reach this check, so
        // client and server agree on the result.
        if (each <= 0) return InteractionResult.PASS;
        if (level instanceof ServerLevel server) {
            long points = AuraCapsule.absorbed(each, stack.getCount());
            // The long product is capped before the int call. For example, a stack of 16 full
            // capsules gives 16 * 1395 = 22320 points.
            player.giveExperiencePoints((int) Math.min(points, Integer.MAX_VALUE));
            // Removing the component empties every capsule in the stack at once, matching the
            // points just granted for the whole count.
            stack.remove(OukaDataComponents.STORED_XP);
            server.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 0.9F + 0.2F * server.getRandom().nextFloat());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return stored(stack) > 0 || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        int each = stored(stack);
        if (each <= 0) {
            lines.accept(HINT_EMPTY.copy().withStyle(ChatFormatting.GRAY));
            return;
        }
        // levelsFrom(each) is the level one capsule alone reaches from zero. For example, 50
        // points pay 7+9+11+13 = 40 for four levels, and the 10 left over are less than the next
        // cost of 15, so it shows level 4.
        lines.accept(Component.translatable("ouka.aura_capsule.tooltip.stored",
                        each, AuraCapsule.CAPACITY, AuraCapsule.levelsFrom(each))
                .withStyle(ChatFormatting.GREEN));
        lines.accept(HINT_USE.copy().withStyle(ChatFormatting.GRAY));
    }
}
