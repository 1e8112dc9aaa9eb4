/*
 * Block item for the assembly line. Its tooltip appends an assembled line and four part lines with
 * counts after the default text. Its place method refuses the whole placement when
 * AssemblyNgBlock.placementProblem finds a cell that does not fit.
 */
package com.ralvivio.v1.industry.assembly;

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

/**
 * The large assembly line's item: its tooltip lists what it is assembled from, and it places only
 * where all its cells fit.
 */
public class AssemblyNgItem extends BlockItem {
    public AssemblyNgItem(AssemblyNgBlock block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        // The lines are added in this fixed order, each built by MaterialItem from an item or
        // block and a count.
        lines.accept(MaterialItem.assembled(1));
        lines.accept(MaterialItem.part(OukaBlocks.ASSEMBLY_LINE, 1));
        lines.accept(MaterialItem.part(OukaItems.QUANTUM_CHIP, 16));
        lines.accept(MaterialItem.part(OukaItems.SUPERCONDUCTING_COIL, 32));
        lines.accept(MaterialItem.part(OukaItems.TUNGSTEN_CARBIDE_PLATE, 32));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // If any cell cannot be placed, tell the player why and place nothing.
        Direction facing = context.getHorizontalDirection();
        // The check uses the clicked position and the player's horizontal direction, the same base
        // and facing that getStateForPlacement uses, so both agree on which cells the machine
        // needs.
        Optional<Component> problem
                = ((AssemblyNgBlock) getBlock()).placementProblem(context, context.getClickedPos(), facing);
        if (problem.isPresent()) {
            // Only a server player gets the message, so the text appears once even when place also
            // runs on the client and returns FAIL there.
            if (context.getPlayer() instanceof ServerPlayer player) {
                player.sendOverlayMessage(problem.get());
            }
            return InteractionResult.FAIL;
        }
        // With every cell clear, the normal placement puts down the logic cell, and
        // AssemblyNgBlock.setPlacedBy then fills the other 31.
        return super.place(context);
    }
}
