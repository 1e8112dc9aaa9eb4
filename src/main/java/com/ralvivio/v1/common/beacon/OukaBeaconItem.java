/*
 * Item form of the beacon: before placing, it asks the block whether the clicked column can take a
 * beacon and places it one block above the clicked position. A refused placement fails and tells a
 * server-side player why on the action bar. The tooltip states the pedestal requirement, then the
 * durability and effect levels carried in the tuning component, each only when it differs from a
 * fresh beacon.
 */
package com.ralvivio.v1.common.beacon;

import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
 * Item form of the beacon. Checks the placement first and places the block one
 * above the clicked position; the tooltip shows the pedestal requirement,
 * durability and carried tuning.
 */
public class OukaBeaconItem extends BlockItem {

    public OukaBeaconItem(OukaBeaconBlock block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        BlockPos column = context.getClickedPos();
        // The clicked position itself is checked as the column, and the block goes one above it:
        // clicking (10, 64, 5) places the beacon at (10, 65, 5).
        Optional<Component> cannot = ((OukaBeaconBlock) getBlock()).placementProblem(context, column);
        if (cannot.isPresent()) {
            // Only a server-side player gets the message; on the client the placement still fails,
            // silently.
            if (context.getPlayer() instanceof ServerPlayer player) {
                player.sendOverlayMessage(cannot.get());
            }
            return InteractionResult.FAIL;
        }
        // The context is rebuilt at the raised position but keeps the clicked face.
        return super.place(BlockPlaceContext.at(context, column.above(), context.getClickedFace()));
    }

    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> consumer, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipDisplay, consumer, tooltipFlag);
        boolean halo = getBlock() instanceof OukaBeaconBlock block && block.kind() == BeaconKind.HALO;
        if (halo) {
            // 328 is the count PedestalScan.Result.active requires, so these tooltip lines match
            // the scan.
            consumer.accept(Component.translatable(
                            "ouka.beacon.halo.tooltip.pedestal", 328)
                    .withStyle(ChatFormatting.GRAY));
            consumer.accept(Component.translatable("ouka.beacon.halo.tooltip.need_max").withStyle(ChatFormatting.GRAY));
        } else {
            consumer.accept(Component.translatable("ouka.beacon.tooltip.pedestal", 328)
                    .withStyle(ChatFormatting.GRAY));
        }

        // Durability is shown only below the maximum.
        BeaconTuningComponent tuning = stack.get(OukaDataComponents.BEACON_TUNING);
        // toItem sets this component only when the levels or durability differ from a fresh
        // beacon, so a null tuning means full durability and no levels.
        if (tuning != null && tuning.durability() < tuning.kind().maxDurability()) {
            consumer.accept(Component.translatable(
                            "ouka.beacon.tooltip.durability", tuning.durabilityPercent())
                    .withStyle(ChatFormatting.GRAY));
            if (tuning.broken()) {
                consumer.accept(Component.translatable("ouka.beacon.tooltip.broken").withStyle(ChatFormatting.RED));
            }
        }

        // The null check is repeated because the durability block above also runs for a stack
        // without the component.
        if (tuning == null || tuning.effectLevels().isEmpty()) {
            return;
        }
        consumer.accept(Component.translatable("ouka.beacon.tooltip.tuning").withStyle(ChatFormatting.LIGHT_PURPLE));
        for (AuraChannel channel : AuraChannel.values()) {
            // Only channels above zero are listed, to two decimals with Locale.ROOT, so 1.5 shows
            // as "1.50" with a point in any locale.
            float level = tuning.level(channel);
            if (level > 0) {
                consumer.accept(Component.translatable(
                                "ouka.beacon.tooltip.level",
                                Component.translatable(channel.translationKey()),
                                String.format(Locale.ROOT, "%.2f", level))
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }
}
