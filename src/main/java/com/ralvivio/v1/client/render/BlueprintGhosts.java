/*
 * Draws a translucent preview of a held circuit blueprint each time the level collects render
 * submits. submit reads the held stack. If a corner is set in the current dimension, it only
 * outlines the selection from that corner to the aimed block. Otherwise it resolves a
 * BlueprintPlan for the aimed target and caches it in static fields. It then hands each visible
 * unit to unit, which draws model quads, runs a block-entity renderer through GhostCollector and
 * GhostConsumer, or falls back to a plain box. forget clears the cached plan, its key and the
 * ghost block entities whenever nothing should be shown.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.gear.blueprint.Blueprint;
import com.ralvivio.v1.gear.blueprint.BlueprintFrame;
import com.ralvivio.v1.gear.blueprint.BlueprintPlan;
import com.ralvivio.v1.gear.blueprint.CircuitBlueprintItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Ghost preview of the held blueprint at the aimed-at target.
 *
 * Per unit cell:
 *  - Cells with a block model have their baked quads emitted through the
 *    translucent ghost render type, tinted by status.
 *  - Block-entity cells run their regular renderer with the collector
 *    proxied so every geometry it submits is tinted by status.
 *  - Anything else falls back to a tinted unit box.
 */
public final class BlueprintGhosts {

    /**
     * Unit fills use an alpha byte of 0x80 so the world stays visible through them, while both
     * outline colours are fully opaque.
     */
    static final int PLACE_ARGB = 0x803FD8FF;     // blue
    static final int SHORT_ARGB = 0x80FFB23F;     // amber
    static final int BLOCKED_ARGB = 0x80FF3B30;   // red
    static final int OUTLINE_ARGB = 0xFF3FD8FF;   // light blue
    static final int TOO_BIG_ARGB = 0xFFFF3B30;   // red: a side of 16 or more
    /**
     * Counted in level game-time ticks rather than frames, so a steady aim replans at the same
     * rate whatever the frame rate.
     */
    static final int REPLAN_TICKS = 10;           // re-resolve the plan ~2Hz

    /**
     * Used to gather per-face model quads and to build box faces; the unculled quads with no face
     * are collected separately in model.
     */
    private static final Direction[] FACES = {Direction.DOWN, Direction.UP, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST};
    /**
     * Cell-local, since every caller first translates the pose to the cell corner, so it covers
     * exactly one block.
     */
    private static final AABB UNIT = new AABB(0, 0, 0, 1, 1, 1);

    /**
     * The cache key for plan: the blueprint and frame it was built for, and the game time it was
     * built at, all checked in submit before reusing it.
     */
    private static @Nullable Blueprint plannedBlueprint;
    private static @Nullable BlueprintFrame plannedFrame;
    private static long plannedAt;
    private static @Nullable BlueprintPlan plan;

    /**
     * Keyed by immutable cell position and reused across frames so renderers see the same
     * instance. Entries are replaced when the cell's state changes and cleared when the frame or
     * blueprint changes or nothing is shown.
     */
    private static final Map<BlockPos, BlockEntity> GHOST_ENTITIES = new HashMap<>();

    private BlueprintGhosts() {
    }

    /**
     * Each register call adds a listener, so submit runs once per frame for each time this is
     * called.
     */
    public static void init() {
        LevelRenderEvents.COLLECT_SUBMITS.register(BlueprintGhosts::submit);
    }

    /**
     * Last plan resolved by submit, or null after forget; it can trail the world by up to
     * REPLAN_TICKS ticks.
     */
    public static @Nullable BlueprintPlan currentPlan() {
        return plan;
    }

    /**
     * The main hand wins when both hands hold a blueprint; EMPTY when neither does, which submit
     * treats as nothing to draw.
     */
    static ItemStack held(final Player player) {
        if (player.getMainHandItem().is(OukaItems.CIRCUIT_BLUEPRINT)) {
            return player.getMainHandItem();
        }
        return player.getOffhandItem().is(OukaItems.CIRCUIT_BLUEPRINT)
                ? player.getOffhandItem()
                : ItemStack.EMPTY;
    }

    /**
     * Clearing everything means the next shown blueprint rebuilds its plan and recreates its ghost
     * entities from scratch.
     */
    private static void forget() {
        plan = null;
        plannedBlueprint = null;
        plannedFrame = null;
        GHOST_ENTITIES.clear();
    }

    static void submit(final LevelRenderContext context) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        final ClientLevel level = minecraft.level;
        // With no player the stack is EMPTY, so the check below returns early; past it, player is
        // non-null.
        final ItemStack stack = player == null ? ItemStack.EMPTY : held(player);

        if (level == null || stack.isEmpty()) {
            forget();
            return;
        }

        // Every translation below subtracts this, because submitted geometry is positioned
        // relative to the camera.
        final Vec3 cam = minecraft.gameRenderer.mainCamera().position();
        // Only an actual block hit counts; misses and entity hits leave hit null.
        final BlockHitResult hit = minecraft.hitResult instanceof final BlockHitResult b
                && b.getType() == HitResult.Type.BLOCK ? b : null;

        // Corner set: live selection box as you aim.
        final GlobalPos corner = stack.get(OukaDataComponents.BLUEPRINT_CORNER);
        // A corner stored in another dimension is ignored, and the placed preview is drawn
        // instead.
        if (corner != null && corner.dimension().equals(level.dimension())) {
            final BlockPos start = corner.pos();
            // With no aimed block, the box collapses to the corner block alone.
            final BlockPos end = hit != null ? hit.getBlockPos() : start;
            // Example: corner x 0 and aimed x 15 differ by 15, giving a light blue outline; aimed
            // x 16 differs by 16, giving red.
            final boolean tooBig = Math.abs(start.getX() - end.getX()) >= 16
                    || Math.abs(start.getY() - end.getY()) >= 16
                    || Math.abs(start.getZ() - end.getZ()) >= 16;
            outline(context, minecraft, cam, AABB.encapsulatingFullBlocks(start, end),
                    tooBig ? TOO_BIG_ARGB : OUTLINE_ARGB);
            // While a selection is in progress, the placed preview is hidden and its cached plan
            // dropped.
            forget();
            return;
        }

        final Blueprint blueprint = stack.get(OukaDataComponents.BLUEPRINT);
        if (blueprint == null || hit == null) {
            forget();
            return;
        }

        // The frame is anchored at the position CircuitBlueprintItem.target derives from the hit
        // block and face, oriented by the player's facing.
        final BlueprintFrame frame = new BlueprintFrame(
                CircuitBlueprintItem.target(level, hit.getBlockPos(), hit.getDirection()),
                player.getDirection());
        final long now = level.getGameTime();
        // Example: planned at tick 100 with the same frame and blueprint, the plan is reused
        // through tick 109 and rebuilt at 110.
        if (plan == null
                || !frame.equals(plannedFrame)
                || !blueprint.equals(plannedBlueprint)
                || now - plannedAt >= REPLAN_TICKS
                || now < plannedAt) { // game time went backwards
            // Replan at most every REPLAN_TICKS; ghost block entities are
            // only dropped when the frame or the blueprint changes.
            if (!frame.equals(plannedFrame) || !blueprint.equals(plannedBlueprint)) {
                GHOST_ENTITIES.clear();
            }
            // After this block, plan is non-null, which the loop below relies on.
            plan = BlueprintPlan.of(level, player, blueprint, frame);
            plannedBlueprint = blueprint;
            plannedFrame = frame;
            plannedAt = now;
        }

        // Passed on to block-entity renderers so their animated parts are interpolated between
        // ticks.
        final float partial = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        for (final BlueprintPlan.Unit unit : plan.units()) {
            final int argb = colour(unit.status());
            // Zero from colour marks units already in place, which draw nothing.
            if (argb == 0) {
                continue;
            }
            unit(context, minecraft, level, cam, unit, argb, partial);
        }

        // Outline of the whole blueprint at the target.
        outline(context, minecraft, cam,
                AABB.encapsulatingFullBlocks(
                        frame.world(0, 0, 0),
                        frame.world(blueprint.width() - 1, blueprint.height() - 1, blueprint.depth() - 1)),
                OUTLINE_ARGB);
    }

    /**
     * Zero is the skip signal used by submit; the switch has no default, so adding a status
     * without a case here fails to compile.
     */
    static int colour(final BlueprintPlan.Status status) {
        return switch (status) {
            case PLACE -> PLACE_ARGB;
            case SHORT -> SHORT_ARGB;
            case BLOCKED -> BLOCKED_ARGB;
            case ALREADY -> 0;
        };
    }

    /**
     * cells and states are parallel lists read by the same index. Model-shaped states draw at
     * every cell. A non-model state draws only at index 0, trying a block entity first and falling
     * back to a box when none is drawn.
     */
    private static void unit(
            final LevelRenderContext context,
            final Minecraft minecraft,
            final ClientLevel level,
            final Vec3 cam,
            final BlueprintPlan.Unit unit,
            final int argb,
            final float partial) {
        for (int i = 0; i < unit.cells().size(); i++) {
            final BlockPos cell = unit.cells().get(i);
            final BlockState state = unit.states().get(i);
            if (state.getRenderShape() == RenderShape.MODEL) {
                model(context, minecraft, cam, cell, state, argb);
            } else if (i == 0
                    && (!state.hasBlockEntity()
                            || !entity(context, minecraft, level, cam, cell, state, argb, partial))) {
                box(context, cam, cell, argb);
            }
        }
    }

    /**
     * Builds the block model's quads for state and submits them tinted at cell, or draws a box
     * when the model has no quads.
     */
    private static void model(
            final LevelRenderContext context,
            final Minecraft minecraft,
            final Vec3 cam,
            final BlockPos cell,
            final BlockState state,
            final int argb) {
        final BlockStateModel model = minecraft.getModelManager().getBlockStateModelSet().get(state);
        final List<BlockStateModelPart> parts = new ArrayList<>();
        // Seeding with the cell position keeps random model variants stable from frame to frame
        // for the same cell.
        model.collectParts(RandomSource.create(cell.asLong()), parts);

        final List<BakedQuad> quads = new ArrayList<>();
        for (final BlockStateModelPart part : parts) {
            // The null-face quads are the unculled ones; together with the six faces they make up
            // the whole model.
            quads.addAll(part.getQuads(null));
            for (final Direction face : FACES) {
                quads.addAll(part.getQuads(face));
            }
        }
        // Models with no quads still need a visible ghost, so they get the unit box.
        if (quads.isEmpty()) {
            box(context, cam, cell, argb);
            return;
        }

        final PoseStack pose = context.poseStack();
        pose.pushPose();
        // Quad positions are model-local in the 0 to 1 range, so moving the pose to the cell
        // corner places them correctly.
        pose.translate(cell.getX() - cam.x, cell.getY() - cam.y, cell.getZ() - cam.z);
        context.submitNodeCollector().submitCustomGeometry(pose, OukaRenderTypes.BLUEPRINT_GHOST,
                (p, consumer) -> {
                    for (final BakedQuad quad : quads) {
                        quad(p, consumer, quad, argb);
                    }
                });
        pose.popPose();
    }

    /**
     * Shading example with PLACE_ARGB (r 63, g 216, b 255). An up face gives s 1.0, leaving the
     * colour unchanged. A north face gives 0.78: r 49, g 168, b 199. An east face gives 0.78 ×
     * 0.92 = 0.7176, so r is 45. Alpha 128 is never shaded.
     */
    private static void quad(
            final PoseStack.Pose pose,
            final VertexConsumer consumer,
            final BakedQuad quad,
            final int argb) {
        final float s = GhostConsumer.shade(quad.direction().getStepY())
                * (quad.direction().getAxis() == Direction.Axis.X ? 0.92f : 1f);
        final int r = Math.round(((argb >> 16) & 0xFF) * s);
        final int g = Math.round(((argb >> 8) & 0xFF) * s);
        final int b = Math.round((argb & 0xFF) * s);
        final int a = argb >>> 24;
        // The quad's own UVs are replaced by fixed corners in the same order GhostConsumer uses,
        // so model and block-entity ghosts feed the render type alike.
        final float[] u = {0, 0, 1, 1};
        final float[] v = {0, 1, 1, 0};
        for (int i = 0; i < 4; i++) {
            final Vector3fc at = quad.position(i);
            consumer.addVertex(pose, at.x(), at.y(), at.z()).setUv(u[i], v[i]).setColor(r, g, b, a);
        }
    }

    /**
     * Returns false when no block entity can be made, no renderer exists, or the renderer
     * submitted no custom geometry; unit then draws a box.
     */
    private static boolean entity(
            final LevelRenderContext context,
            final Minecraft minecraft,
            final ClientLevel level,
            final Vec3 cam,
            final BlockPos cell,
            final BlockState state,
            final int argb,
            final float partial) {
        BlockEntity ghost = GHOST_ENTITIES.get(cell);
        // Comparing by identity works because each block state is a single shared instance, so a
        // different state here means the cell changed.
        if (ghost == null || ghost.getBlockState() != state) {
            if (!(state.getBlock() instanceof final EntityBlock block)
                    || (ghost = block.newBlockEntity(cell, state)) == null) {
                return false;
            }
            ghost.setLevel(level);
            // immutable() keeps the map key from changing if the caller's position object is
            // mutable.
            GHOST_ENTITIES.put(cell.immutable(), ghost);
        }
        final BlockEntityRenderer renderer =
                minecraft.getBlockEntityRenderDispatcher().getRenderer(ghost);
        if (renderer == null) {
            return false;
        }
        final BlockEntityRenderState renderState = renderer.createRenderState();
        renderer.extractRenderState(ghost, renderState, partial, cam, null);
        renderState.lightCoords = 0x00F000F0; // fullbright hologram
        // A one-element array lets the proxy's handler report back whether any geometry was
        // retinted.
        final boolean[] drew = {false};
        final PoseStack pose = context.poseStack();
        pose.pushPose();
        pose.translate(cell.getX() - cam.x, cell.getY() - cam.y, cell.getZ() - cam.z);
        // The wrapped collector keeps only custom geometry, tinted to argb; a renderer that
        // submits only other kinds leaves drew false.
        renderer.submit(renderState, pose,
                GhostCollector.of(context.submitNodeCollector(), argb, drew),
                context.levelState().cameraRenderState);
        pose.popPose();
        return drew[0];
    }

    private static void box(
            final LevelRenderContext context, final Vec3 cam, final BlockPos cell, final int argb) {
        final PoseStack pose = context.poseStack();
        pose.pushPose();
        pose.translate(cell.getX() - cam.x, cell.getY() - cam.y, cell.getZ() - cam.z);
        faces(pose, context.submitNodeCollector(), UNIT, argb);
        pose.popPose();
    }

    /** All six faces of a box in one colour. */
    static void faces(
            final PoseStack pose,
            final SubmitNodeCollector collector,
            final AABB box,
            final int argb) {
        // Each face goes through GhostConsumer with its normal, so box faces are shaded by
        // direction just like model quads.
        collector.submitCustomGeometry(pose, OukaRenderTypes.BLUEPRINT_GHOST,
                (p, consumer) -> {
                    final GhostConsumer ghost = new GhostConsumer(consumer, argb);
                    for (final Direction face : FACES) {
                        boxFace(p, ghost, box, face);
                    }
                    ghost.flush();
                });
    }

    /** One box face, world-transformed and normal-tagged for shading. */
    private static void boxFace(
            final PoseStack.Pose pose, final GhostConsumer ghost, final AABB box, final Direction face) {
        // Writes four corners wound for the given face, and the face direction as normal for
        // shading.
        final float x0 = (float) box.minX;
        final float y0 = (float) box.minY;
        final float z0 = (float) box.minZ;
        final float x1 = (float) box.maxX;
        final float y1 = (float) box.maxY;
        final float z1 = (float) box.maxZ;
        final float[][] c = switch (face) {
            case DOWN -> new float[][]{{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}};
            case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][]{{x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}, {x1, y0, z0}};
            case SOUTH -> new float[][]{{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}};
            case WEST -> new float[][]{{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}};
            case EAST -> new float[][]{{x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}, {x1, y0, z1}};
        };
        for (final float[] at : c) {
            // GhostConsumer forwards bare positions with no pose, so the pose transform must be
            // applied here beforehand.
            final Vector3f w = pose.pose().transformPosition(at[0], at[1], at[2], new Vector3f());
            // Only the position and normal matter; GhostConsumer ignores the colour, UV and
            // overlay arguments.
            ghost.addVertex(w.x(), w.y(), w.z(), 0, 0, 0,
                    0, 0, face.getStepX(), face.getStepY(), face.getStepZ());
        }
    }

    /**
     * The box is in world coordinates, so the pose is shifted only by the camera position, not to
     * a cell.
     */
    private static void outline(
            final LevelRenderContext context,
            final Minecraft minecraft,
            final Vec3 cam,
            final AABB box,
            final int argb) {
        final PoseStack pose = context.poseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        lines(pose, context.submitNodeCollector(), box, argb,
                minecraft.gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth);
        pose.popPose();
    }

    static void lines(
            final PoseStack pose,
            final SubmitNodeCollector collector,
            final AABB box,
            final int argb,
            final float width) {
        collector.submitShapeOutline(
                pose, Shapes.create(box), RenderTypes.linesTranslucent(), argb, width, true);
    }
}
