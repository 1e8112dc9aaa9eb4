/*
 * Lets a player chain guideway nodes into lines by clicking them. The item stack keeps the last
 * clicked node as an anchor; each further click asks TrackGraph to link the anchor to the new node
 * and then moves the anchor there, so the next click extends the chain. Sneak-clicking a line end
 * unlinks it, and sneak-using in the air drops the anchor. The server does all the work and
 * answers with an overlay message and a sound whose pitch marks the outcome: 1.0 anchor set, 1.2
 * linked, 0.8 unlinked.
 */
package com.ralvivio.v1.maglev.track;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * 勘测仪。依次点击导轨节点把它们连成线; 起点记在物品堆叠上。
 * 潜行点击线的端点会把该端点从线上断开, 潜行对空使用则清除起点。
 */
public final class SurveyTransitItem extends RyuseiItem {

    /** 最小半径不低于此值时按直线报告。 */
    private static final double STRAIGHT_RADIUS = 100000.0;

    public SurveyTransitItem(Item.Properties properties, Component... hints) { super(properties, hints); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // Only the server changes the graph; the client returns SUCCESS without touching it.
        if (context.getLevel() instanceof ServerLevel level && player instanceof ServerPlayer server) {
            BlockPos click = context.getClickedPos().immutable();
            server.sendOverlayMessage(survey(level, server, context.getItemInHand(), click, player.isSecondaryUseActive()));
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without an anchor, or when the player is not sneaking, PASS lets normal item use go on.
        if (player.isSecondaryUseActive() && stack.has(OukaDataComponents.RYUSEI_SURVEY_ANCHOR)) {
            if (player instanceof ServerPlayer server) {
                stack.remove(OukaDataComponents.RYUSEI_SURVEY_ANCHOR);
                server.sendOverlayMessage(Component.translatable("ouka.ryusei.survey.cleared"));
                return InteractionResult.SUCCESS_SERVER;
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** 处理一次点击, 返回给玩家看的结果。 */
    static Component survey(ServerLevel level, ServerPlayer player, ItemStack stack, BlockPos click, boolean sneaking) {
        TrackGraph graph = TrackGraph.get(level);
        // Checks run in this order: permission and the graph's read-only flag, then the block
        // type, and only then sneaking, so unlinking also needs a node block.
        if (!player.mayBuild() || !level.mayInteract(player, click) || graph.readOnly())
            return Component.translatable("ouka.ryusei.survey.refuse.not_allowed");
        if (!level.getBlockState(click).is(OukaBlocks.RYUSEI_GUIDEWAY_NODE))
            return Component.translatable("ouka.ryusei.survey.refuse.not_node");

        if (sneaking) return unlink(level, graph, stack, click);

        GlobalPos anchored = stack.get(OukaDataComponents.RYUSEI_SURVEY_ANCHOR);
        if (anchored == null) return anchorAt(level, stack, click);
        // An anchor in another dimension is refused but stays on the stack.
        if (!anchored.dimension().equals(level.dimension())) return Component.translatable("ouka.ryusei.survey.refuse.dimension");
        BlockPos from = anchored.pos();
        if (gone(level, from)) return anchorAt(level, stack, click);   // 起点节点已被拆除: 以本次点击为新起点

        // Any verdict other than OK leaves the anchor where it was, so the player can try another
        // node from the same start.
        TrackRules.Link verdict = graph.link(level, from, click);
        if (verdict != TrackRules.Link.OK) return refusal(graph, verdict);

        stack.set(OukaDataComponents.RYUSEI_SURVEY_ANCHOR, GlobalPos.of(level.dimension(), click));
        level.playSound(null, click, OukaSounds.RYUSEI_SURVEY_MARK, SoundSource.PLAYERS, 0.8F, 1.2F);
        return linked(graph.lineOfNode(click));
    }

    private static Component anchorAt(ServerLevel level, ItemStack stack, BlockPos click) {
        stack.set(OukaDataComponents.RYUSEI_SURVEY_ANCHOR, GlobalPos.of(level.dimension(), click));
        level.playSound(null, click, OukaSounds.RYUSEI_SURVEY_MARK, SoundSource.PLAYERS, 0.8F, 1.0F);
        return Component.translatable("ouka.ryusei.survey.anchor");
    }

    private static Component unlink(ServerLevel level, TrackGraph graph, ItemStack stack, BlockPos click) {
        TrackLine line = graph.lineOfNode(click);
        if (line == null || !line.isEnd(click.asLong())) return Component.translatable("ouka.ryusei.survey.refuse.not_end");
        if (graph.busy(level, line.id)) return Component.translatable("ouka.ryusei.survey.refuse.busy");
        // The id is read before unlinkEnd runs, and the message reports that number.
        int id = line.id;
        // unlinkEnd can still fail after the end and busy checks; that case gets the same not_end
        // message.
        if (!graph.unlinkEnd(level, click)) return Component.translatable("ouka.ryusei.survey.refuse.not_end");
        // 起点正是被断开的端点时一并清除
        GlobalPos anchor = stack.get(OukaDataComponents.RYUSEI_SURVEY_ANCHOR);
        // Both dimension and position must match, so the same position in another dimension keeps
        // the anchor.
        if (anchor != null && anchor.dimension().equals(level.dimension()) && anchor.pos().equals(click))
            stack.remove(OukaDataComponents.RYUSEI_SURVEY_ANCHOR);
        level.playSound(null, click, OukaSounds.RYUSEI_SURVEY_MARK, SoundSource.PLAYERS, 0.8F, 0.8F);
        return Component.translatable("ouka.ryusei.survey.unlinked", id);
    }

    /** 起点节点确实已被拆除。只看已加载的区块, 未加载时视为仍在, 不在这里加载区块。 */
    private static boolean gone(ServerLevel level, BlockPos pos) {
        // blockToSectionCoord turns block x and z into chunk coordinates (x >> 4).
        LevelChunk chunk = level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ()));
        return chunk != null && !chunk.getBlockState(pos).is(OukaBlocks.RYUSEI_GUIDEWAY_NODE);
    }

    /** 连线成功后的报告: 线号、长度、(弯道时) 最小半径、线路速度 (km/h)。 */
    static Component linked(TrackLine line) {
        TrackPath path = line == null ? null : line.path();
        // With no line or no path, the straight report is sent with zero length and zero speed,
        // and with id 0 when the line itself is missing.
        if (line == null || path == null)
            return Component.translatable("ouka.ryusei.survey.linked_straight", line == null ? 0 : line.id, 0, 0);
        // Length rounds half up (123.5 gives 124); speed is multiplied by 3.6 and floored, so 25
        // gives 90.
        int length = (int) Math.floor(path.arcLength() + 0.5);
        int kmh = (int) Math.floor(line.lineSpeed() * 3.6);
        if (path.minRadius() >= STRAIGHT_RADIUS)
            return Component.translatable("ouka.ryusei.survey.linked_straight", line.id, length, kmh);
        // radiusText caps at 9999 before flooring, so 87.9 shows 87 and 12345.6 shows 9999.
        return Component.translatable("ouka.ryusei.survey.linked", line.id, length, radiusText(path.minRadius()), kmh);
    }

    /** 拒绝连线的原因, 有数值的附上数值。 */
    static Component refusal(TrackGraph graph, TrackRules.Link verdict) {
        // Only SPACING, RADIUS and SLOPE add a number, each read from the graph's matching last
        // getter; OK and any verdict not listed fall through to not_allowed.
        switch (verdict) {
            case SAME -> { return Component.translatable("ouka.ryusei.survey.refuse.same"); }
            case SPACING -> {
                return Component.translatable("ouka.ryusei.survey.refuse.spacing", spacingText(graph.lastSpacing()));
            }
            case DEGREE -> { return Component.translatable("ouka.ryusei.survey.refuse.degree"); }
            case RADIUS -> { return Component.translatable("ouka.ryusei.survey.refuse.radius", radiusText(graph.lastRadius())); }
            // slopeText rounds up to two decimals, so 3.141 degrees shows 3.15.
            case SLOPE ->
                    { return Component.translatable("ouka.ryusei.survey.refuse.slope", slopeText(graph.lastSlopeDegrees())); }
            case LOOP -> { return Component.translatable("ouka.ryusei.survey.refuse.loop"); }
            case TOO_MANY -> { return Component.translatable("ouka.ryusei.survey.refuse.too_many"); }
            case BUSY -> { return Component.translatable("ouka.ryusei.survey.refuse.busy"); }
            default -> { return Component.translatable("ouka.ryusei.survey.refuse.not_allowed"); }
        }
    }

    /** 半径取整显示, 上限 9999。 */
    static String radiusText(double radius) { return String.valueOf((int) Math.floor(Math.min(radius, 9999.0))); }

    /** 间距保留一位小数: 小于 16 时向下取, 否则向上取。 */
    static String spacingText(double spacing) {
        // Rounding moves away from 16 on both sides: 15.97 shows 15.9 and 16.01 shows 16.1.
        // Locale.ROOT keeps the dot as the decimal separator.
        double shown = spacing < 16.0 ? Math.floor(spacing * 10) / 10
                : Math.ceil(spacing * 10) / 10;
        return String.format(Locale.ROOT, "%.1f", shown);
    }

    /** 坡度 (度) 向上取到两位小数。 */
    static String slopeText(double degrees) { return String.format(Locale.ROOT, "%.2f", Math.ceil(degrees * 100) / 100); }
}
