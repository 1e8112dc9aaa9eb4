/*
 * Places the desalinator on a clicked block or, when the player's sight line reaches a water
 * source first, on that water, and shows the carried water in the tooltip. useOn passes the click
 * when the water hit is nearer the eye than the click point. use then traces the view with
 * source-only fluid clipping and hands the water hit to the inherited placement. The tooltip turns
 * STORED_WATER droplets into buckets at 81,000 each.
 */
package com.ralvivio.v1.industry.desalinator;

import com.ralvivio.v1.industry.machine.PartMachineItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The desalinator's item. When the player's view hits a water source nearer
 * than the clicked block, the click on the block passes and placement goes to
 * the water instead. The tooltip shows the water carried in the item component.
 */
public class DesalinatorItem extends PartMachineItem {

  public DesalinatorItem(DesalinatorBlock block, Properties properties) {
    super(block, properties);
  }

  /**
   * True only for a block hit whose fluid is a water source; a miss or any other fluid gives
   * false.
   */
  private static boolean waterSource(Level level, BlockHitResult hit) {
    if (hit.getType() != HitResult.Type.BLOCK) return false;
    FluidState fs = level.getFluidState(hit.getBlockPos());
    return fs.is(FluidTags.WATER) && fs.isSource();
  }

  @Override
  public InteractionResult useOn(UseOnContext context) {
    Player player = context.getPlayer();
    if (player != null) {
      BlockHitResult water =
          getPlayerPOVHitResult(context.getLevel(), player, ClipContext.Fluid.SOURCE_ONLY);
      // Squared distances keep the same order as real ones, so no square root is needed to tell
      // which hit is nearer.
      if (waterSource(context.getLevel(), water)
          && water.getLocation().distanceToSqr(player.getEyePosition())
              < context.getClickLocation().distanceToSqr(player.getEyePosition())) {
        // Passing leaves the click unhandled, so the item's use can place the machine on the water
        // instead.
        return InteractionResult.PASS;
      }
    }
    return super.useOn(context);
  }

  @Override
  public void appendHoverText(
      ItemStack stack,
      TooltipContext context,
      TooltipDisplay display,
      java.util.function.Consumer<Component> lines,
      TooltipFlag flag) {
    super.appendHoverText(stack, context, display, lines, flag);
    Long water = stack.get(com.ralvivio.v1.common.component.OukaDataComponents.STORED_WATER);
    // Example: 648,000 droplets show as 8.0 of 16 buckets; an absent or zero value adds no line.
    if (water != null && water > 0) {
      lines.accept(Component.translatable(
              "ouka.desalinator.tooltip.water",
              String.format(java.util.Locale.ROOT, "%.1f", water / 81_000.0),
              DesalinatorBlockEntity.TANK_BUCKETS)
          .withStyle(ChatFormatting.AQUA));
    }
  }

  // Aiming at a water source places the machine there; otherwise the use passes.
  @Override
  public InteractionResult use(net.minecraft.world.level.Level level, Player player, InteractionHand hand) {
    BlockHitResult water =
        getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
    if (!waterSource(level, water)) return InteractionResult.PASS;
    // A fresh context built from the water hit makes placement target the water block, not the
    // block behind it.
    return super.useOn(new UseOnContext(player, hand, water));
  }
}
