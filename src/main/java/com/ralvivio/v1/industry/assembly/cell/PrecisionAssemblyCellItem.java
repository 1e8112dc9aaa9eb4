/*
 * Block item for the precision assembly cell. Its tooltip adds the lines built by MaterialItem
 * (one from assembled, four from part) after the default text. Before placing, it asks the block
 * for a placementProblem, using the player's horizontal facing, and refuses placement while a
 * problem is reported.
 */
package com.ralvivio.v1.industry.assembly.cell;

import com.ralvivio.v1.common.item.MaterialItem;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;

/** The precision assembly cell's item: its tooltip lists the parts it is assembled from. */
public class PrecisionAssemblyCellItem extends BlockItem {
    public PrecisionAssemblyCellItem(PrecisionAssemblyCellBlock block, Properties props) {
        super(block, props);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, ctx, display, lines, flag);
        lines.accept(MaterialItem.assembled(1));
        lines.accept(MaterialItem.part(OukaBlocks.ASSEMBLY_LINE_NG, 1));
        lines.accept(MaterialItem.part(OukaItems.OUKA_ALLOY_PLATE, 32));
        lines.accept(MaterialItem.part(OukaItems.QUANTUM_CHIP, 16));
        lines.accept(MaterialItem.part(OukaItems.SUPERCONDUCTING_COIL, 32));
    }

    @Override
    public InteractionResult place(BlockPlaceContext ctx) {
        // The horizontal facing comes from where the placer looks, so the check sees the cell in
        // the orientation it would be placed with.
        Direction facing = ctx.getHorizontalDirection();
        Optional<Component> problem =
                ((PrecisionAssemblyCellBlock) getBlock()).placementProblem(ctx, ctx.getClickedPos(), facing);
        if (problem.isPresent()) {
            // Tell the placing player why the cell does not fit here.
            if (ctx.getPlayer() instanceof ServerPlayer player) player.sendOverlayMessage(problem.get());
            // Returning FAIL skips super.place, so no block is set; a placer that is not a
            // ServerPlayer is refused without a message.
            return InteractionResult.FAIL;
        }
        return super.place(ctx);
    }
}
