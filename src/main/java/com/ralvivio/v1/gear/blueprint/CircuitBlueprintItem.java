/*
 * Implements a sneak-click blueprint tool whose whole state lives in two item-stack data
 * components: a pending first corner and the recorded Blueprint. A first sneak-click on a block
 * stores a corner, and a second sneak-click records the box between the two through
 * BlueprintRecorder and stores the result. A plain click on a block builds the stored blueprint
 * through BlueprintPlacer. The build uses a frame anchored on the target cell and turned to the
 * player's horizontal facing, and report then sums up the outcome. Sneak-clicking air undoes one
 * step per press. World changes and messages happen only on the server side.
 */
package com.ralvivio.v1.gear.blueprint;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.item.MaterialItem;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** 电路蓝图：蹲着点两角记录一块结构，点方块时按记下的蓝图放置 */
public final class CircuitBlueprintItem extends MaterialItem {

    public static final Component HINT_RECORD = Component.translatable("ouka.blueprint.hint.record");
    public static final Component HINT_PLACE = Component.translatable("ouka.blueprint.hint.place");
    /** 缺的材料最多列几件（按量倒序），其余折成“另有 n 样” */
    private static final int LISTED = 8;

    public CircuitBlueprintItem(Properties properties, Component... hints) {
        super(properties, hints);
    }

    /** 放置的基点：点中的格可替换就用它，否则取被点那一面外侧的格 */
    public static BlockPos target(Level level, BlockPos clicked, Direction face) {
        // A replaceable clicked block is built into rather than beside, so the clicked cell itself
        // becomes the anchor.
        return level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(face);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // With no player there is no facing or inventory to work with, so the click is passed on.
        if (player == null) return InteractionResult.PASS;
        ItemStack stack = context.getItemInHand();
        if (!(context.getLevel() instanceof ServerLevel level)
                || !(player instanceof ServerPlayer serverPlayer)) {
            // On the client the click is only acknowledged. Marking, recording and placing run in
            // the server's call.
            return InteractionResult.SUCCESS;
        }
        // Sneaking always marks a corner even when a blueprint is stored. The old blueprint is
        // replaced only after a second corner records something.
        if (player.isSecondaryUseActive()) {
            corner(level, serverPlayer, stack, context.getClickedPos());
            return InteractionResult.SUCCESS_SERVER;
        }
        Blueprint blueprint = stack.get(OukaDataComponents.BLUEPRINT);
        if (blueprint == null) {
            serverPlayer.sendOverlayMessage(Component.translatable("ouka.blueprint.empty"));
            return InteractionResult.FAIL;
        }
        // This is checked after the blueprint lookup, so an empty item reports emptiness before
        // the permission message.
        if (!player.mayBuild()) {
            serverPlayer.sendOverlayMessage(Component.translatable("ouka.blueprint.not_allowed"));
            return InteractionResult.FAIL;
        }
        // The frame's rotation is the player's horizontal facing at the moment of the click.
        BlueprintFrame frame = new BlueprintFrame(target(level, context.getClickedPos(),
                context.getClickedFace()), context.getHorizontalDirection());
        BlueprintPlacer.Result result = BlueprintPlacer.place(level, serverPlayer, blueprint, frame);
        report(level, serverPlayer, frame, result);
        return InteractionResult.SUCCESS_SERVER;
    }

    /** 蹲着对空右键：有暂存的第一角就取消它，否则清掉记下的蓝图 */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The combined test lets a plain right-click, or a sneak with nothing stored, return PASS.
        if (player.isSecondaryUseActive()
                && (stack.has(OukaDataComponents.BLUEPRINT_CORNER) || stack.has(OukaDataComponents.BLUEPRINT))) {
            if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;
            // The pending corner is removed before the blueprint, so clearing both takes two
            // presses.
            if (stack.has(OukaDataComponents.BLUEPRINT_CORNER)) {
                stack.remove(OukaDataComponents.BLUEPRINT_CORNER);
                serverPlayer.sendOverlayMessage(Component.translatable("ouka.blueprint.corner_cancelled"));
            } else {
                stack.remove(OukaDataComponents.BLUEPRINT);
                serverPlayer.sendOverlayMessage(Component.translatable("ouka.blueprint.cleared"));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }

    /** 落第一角，或与暗存的第一角围成绘图区一笔记下 */
    static void corner(ServerLevel level, ServerPlayer player, ItemStack stack, BlockPos clicked) {
        GlobalPos stored = stack.get(OukaDataComponents.BLUEPRINT_CORNER);
        // A corner stored in another dimension is overwritten rather than paired, since its
        // position belongs to a different world.
        if (stored == null || !stored.dimension().equals(level.dimension())) {
            stack.set(OukaDataComponents.BLUEPRINT_CORNER, GlobalPos.of(level.dimension(), clicked.immutable()));
            player.sendOverlayMessage(Component.translatable("ouka.blueprint.corner",
                    clicked.getX(), clicked.getY(), clicked.getZ()));
            level.playSound(null, clicked, OukaSounds.BLUEPRINT_MARK, SoundSource.PLAYERS, 0.8F, 1.0F);
            return;
        }
        BlockPos a = stored.pos();
        // An empty Optional from the recorder is reported as an oversized box.
        Optional<BlueprintRecorder.Recorded> recorded = BlueprintRecorder.record(level, a, clicked, player.getDirection());
        if (recorded.isEmpty()) {
            // Sizes are inclusive, so corners at x 0 and x 20 report 21. A fixed 16 is passed as
            // the message's last argument. The first corner is kept, so another second corner can
            // be tried.
            player.sendOverlayMessage(Component.translatable("ouka.blueprint.too_big",
                    Math.abs(a.getX() - clicked.getX()) + 1,
                    Math.abs(a.getY() - clicked.getY()) + 1,
                    Math.abs(a.getZ() - clicked.getZ()) + 1, 16));
            return;
        }
        // From here the corner is spent whether or not anything was found.
        stack.remove(OukaDataComponents.BLUEPRINT_CORNER);
        BlueprintRecorder.Recorded r = recorded.get();
        // An empty box stores nothing and leaves any earlier blueprint on the stack.
        if (r.blocks() == 0) {
            player.sendOverlayMessage(Component.translatable("ouka.blueprint.nothing"));
            return;
        }
        Blueprint blueprint = r.blueprint();
        stack.set(OukaDataComponents.BLUEPRINT, blueprint);
        player.sendOverlayMessage(Component.translatable("ouka.blueprint.recorded",
                blueprint.width(), blueprint.height(), blueprint.depth(), r.blocks(), r.machines()));
        // Left-out blocks are noted in gray in chat, apart from the overlay line.
        if (r.leftOut() > 0) {
            player.sendSystemMessage(Component.translatable("ouka.blueprint.left_out", r.leftOut())
                    .withStyle(ChatFormatting.GRAY));
        }
        level.playSound(null, clicked, OukaSounds.BLUEPRINT_SCAN, SoundSource.PLAYERS, 0.9F, 1.0F);
    }

    static void report(ServerLevel level, ServerPlayer player, BlueprintFrame frame,
                               BlueprintPlacer.Result result) {
        // tried sums the three outcome counts. When it is 0 nothing was attempted, and only the
        // already message is sent.
        int tried = result.placed() + result.blocked() + result.shortUnits();
        if (tried == 0) {
            player.sendOverlayMessage(Component.translatable("ouka.blueprint.already"));
            return;
        }
        // Example: placed 10, blocked 2, short 3 gives 10 of 15, then the blocked and short parts
        // joined by " · ". Any part whose count is zero is left out.
        MutableComponent line = Component.translatable("ouka.blueprint.placed", result.placed(), tried);
        if (result.blocked() > 0) {
            line.append(" · ").append(Component.translatable("ouka.blueprint.blocked", result.blocked()));
        }
        if (result.shortUnits() > 0) {
            line.append(" · ").append(Component.translatable("ouka.blueprint.short", result.shortUnits()));
        }
        player.sendOverlayMessage(line);
        // The missing-item list goes to chat in yellow, separate from the overlay line.
        if (!result.missing().isEmpty()) {
            player.sendSystemMessage(Component.translatable("ouka.blueprint.missing", items(result.missing()))
                    .withStyle(ChatFormatting.YELLOW));
        }
        // The build sound plays at the frame origin only when at least one unit was placed.
        if (result.placed() > 0) {
            level.playSound(null, frame.origin(), OukaSounds.BLUEPRINT_BUILD, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    /** 把缺的材料摆成一段短列表 */
    static Component items(Map<Item, Integer> missing) {
        List<Map.Entry<Item, Integer>> sorted = new ArrayList<>(missing.entrySet());
        // Entries are sorted by needed count, largest first. List.sort is stable, so equal counts
        // keep the map's iteration order.
        sorted.sort(Map.Entry.<Item, Integer>comparingByValue().reversed());
        List<Component> parts = new ArrayList<>();
        for (int i = 0; i < Math.min(LISTED, sorted.size()); i++) {
            Map.Entry<Item, Integer> entry = sorted.get(i);
            parts.add(Component.translatable("ouka.blueprint.item",
                    entry.getValue(), new ItemStack(entry.getKey()).getHoverName()));
        }
        // Example: 11 missing kinds list the 8 largest, then a more entry carrying 3.
        if (sorted.size() > LISTED) {
            parts.add(Component.translatable("ouka.blueprint.more", sorted.size() - LISTED));
        }
        return ComponentUtils.formatList(parts, Component.literal(", "));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        // With a blueprint stored, the tooltip shows its width, height, depth and block count.
        // Otherwise it shows a blank-state line.
        Blueprint blueprint = stack.get(OukaDataComponents.BLUEPRINT);
        if (blueprint != null) {
            lines.accept(Component.translatable("ouka.blueprint.tooltip.size",
                    blueprint.width(), blueprint.height(), blueprint.depth(), blueprint.blocks())
                    .withStyle(ChatFormatting.AQUA));
        } else {
            lines.accept(Component.translatable("ouka.blueprint.tooltip.blank")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // A pending first corner is shown in yellow with its coordinates, marking a recording that
        // is half done.
        GlobalPos corner = stack.get(OukaDataComponents.BLUEPRINT_CORNER);
        if (corner != null) {
            BlockPos pos = corner.pos();
            lines.accept(Component.translatable("ouka.blueprint.tooltip.corner", pos.getX(), pos.getY(), pos.getZ())
                    .withStyle(ChatFormatting.YELLOW));
        }
        // Lines from the parent class come after the blueprint lines.
        super.appendHoverText(stack, context, display, lines, flag);
    }
}
