/*
 * Places the treasury door only for players that OperatingShelterBlock.mayOperate accepts. Anyone
 * else gets a refusal message and the locked sound, and the placement fails. Extra hint lines
 * passed at construction appear in grey under the normal tooltip.
 */
package com.ralvivio.v1.sovereign.door;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.common.shelter.OperatingShelterBlock;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/**
 * The treasury door as an item. Only players allowed to operate may place it; the hints ride the
 * tooltip.
 */
public class TreasuryDoorItem extends BlockItem {
    /** The placement hint shared by every door variant. */
    public static final Component HINT = Component.translatable("ouka.treasury.hint.door");

    private final List<Component> hints;

    public TreasuryDoorItem(Block block, Item.Properties properties, Component... hints) {
        super(block, properties);
        // List.of copies the varargs into an unmodifiable list and throws on a null hint.
        this.hints = List.of(hints);
    }

    public List<Component> hints() {
        return hints;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        for (Component hint : hints) {
            // withStyle changes the component it is called on, so the copy keeps shared hints such
            // as HINT from turning grey everywhere they are used.
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        Player player = context.getPlayer();
        if (!OperatingShelterBlock.mayOperate(player)) {
            // Feedback needs a server player. On the client the refusal still fails the placement,
            // but nothing is shown.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("ouka.treasury.refused.place"));
                OukaSounds.toPlayer(serverPlayer, OukaSounds.TREASURY_DOOR_LOCKED,
                        SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return InteractionResult.FAIL;
        }
        // Allowed players place the block as any block item would.
        return super.place(context);
    }
}
