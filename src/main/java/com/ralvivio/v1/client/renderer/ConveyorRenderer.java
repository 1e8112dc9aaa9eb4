package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.render.BeltItemInstancer;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.conveyor.ConveyorBlock;
import com.ralvivio.v1.industry.conveyor.ConveyorBlockEntity;
import com.ralvivio.v1.industry.conveyor.ConveyorLane;
import com.ralvivio.v1.industry.conveyor.ConveyorPath;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the cargo on a conveyor, plus the exit gate of a sealed one.
 *
 * Items that map to a baked model are batched through {@link BeltItemInstancer}; anything else
 * falls back to a full {@code ItemStackRenderState} render.
 */
public class ConveyorRenderer implements BlockEntityRenderer<ConveyorBlockEntity, ConveyorRenderer.State> {

    /**
     * Beyond this many blocks the game skips the belt, so the cargo and gate stop drawing.
     */
    public static final int VIEW_DISTANCE = 48;

    /** Scale of an item riding the belt. */
    static final float ITEM_SCALE = 0.42F;

    /** Values per item: x, y, z, heading°, pitch°, and 0 standing on the belt or 1 lying flat. */
    static final int PLACEMENT = 6;
    /**
     * Offsets into one item's run of PLACEMENT values; place writes the first five in this order.
     */
    static final int X = 0;
    static final int Y = 1;
    static final int Z = 2;
    static final int HEADING = 3;
    static final int PITCH = 4;
    /**
     * Written by extractRenderState after place; itemPose treats anything above 0.5 as lying flat.
     */
    static final int FLAT = 5;

    /**
     * Filled on extraction and read on submit; the arrays are replaced rather than reused, so a
     * frame never sees another frame's partial data.
     */
    public static class State extends BlockEntityRenderState {
        int count;
        /** {@code null} on the entries the {@link #items} branch draws instead. */
        BeltItemInstancer.@Nullable Model[] models = NO_MODELS;
        /** Allocated only once an item without a baked model is seen. */
        @Nullable ItemStackRenderState @Nullable [] items;
        /** {@link #PLACEMENT} values per item, in the belt's own frame. */
        double[] placements = NO_PLACEMENTS;
        /** The belt's facing, which the placements are rotated by. */
        Direction facing = Direction.NORTH;
        /** Whether the conveyor is sealed, which draws a gate at its exit. */
        boolean sealed;
        /**
         * Five values from place: x, y, z, heading and pitch, with no FLAT entry. Left empty and
         * unread when the conveyor is not sealed.
         */
        double[] exit = NO_PLACEMENTS;
    }

    /**
     * Shared empty arrays so a fresh state holds no null arrays before its first extraction.
     */
    private static final BeltItemInstancer.Model[] NO_MODELS = new BeltItemInstancer.Model[0];
    private static final double[] NO_PLACEMENTS = new double[0];

    /** Size of the gate drawn at a sealed conveyor's exit, in blocks. */
    static final float GATE_WIDTH = 0.8F;
    /**
     * Height of the fainter upright bar; the flat bar's depth is an eighth of GATE_WIDTH, 0.1
     * blocks.
     */
    static final float GATE_HEIGHT = 0.22F;
    static final double GATE_INSET = 0.03;

    private final ItemModelResolver itemModelResolver;

    public ConveyorRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ConveyorBlockEntity conveyor, State state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(conveyor, state, partialTick, cameraPos, crumbling);
        state.facing = conveyor.facing();
        ConveyorPath.Shape shape = conveyor.shape().path();
        state.sealed = conveyor.getBlockState().getValue(ConveyorBlock.SEALED);
        if (state.sealed) {
            // The gate sits just short of the path's end.
            state.exit = place(shape, 0.97);
        }
        List<ConveyorLane.Cargo<ItemStack>> cargo = conveyor.lane().cargo();
        int n = cargo.size();
        state.count = n;
        // Cleared every frame so fallback renders from earlier cargo are never drawn again.
        state.items = null;
        // With no cargo the old models and placements arrays stay, but count 0 keeps submit from
        // reading them.
        if (n == 0) {
            return;
        }
        state.models = new BeltItemInstancer.Model[n];
        state.placements = new double[n * PLACEMENT];

        for (int i = 0; i < n; i++) {
            ConveyorLane.Cargo<ItemStack> c = cargo.get(i);

            // Cargo positions are in 64ths of the path; interpolate between the last two ticks.
            double along = (c.previous() + (double) (c.position() - c.previous()) * partialTick) / 64.0;
            int at = i * PLACEMENT;
            place(shape, along, state.placements, at);

            // A null model sends this item to the ItemStackRenderState branch below.
            BeltItemInstancer.Model model = BeltItemInstancer.model(c.item(), this.itemModelResolver, conveyor.getLevel());
            state.models[i] = model;
            boolean blockLight;
            if (model != null) {
                blockLight = model.usesBlockLight();
            } else {
                if (state.items == null) {
                    // Sized to the whole cargo so it is indexed by the same i as models and
                    // placements.
                    state.items = new ItemStackRenderState[n];
                }
                ItemStackRenderState item = new ItemStackRenderState();
                this.itemModelResolver.updateForTopItem(item, c.item(), ItemDisplayContext.FIXED,
                        conveyor.getLevel(), null, (int) conveyor.getBlockPos().asLong() + i);
                state.items[i] = item;
                blockLight = item.usesBlockLight();
            }
            // Items lit as blocks stand upright; those that are not lie flat.
            state.placements[at + FLAT] = blockLight ? 0.0 : 1.0;
        }
    }

    /**
     * Where cargo {@code along} the shape sits, and how it faces there: x, y, z, heading and pitch.
     */
    static double[] place(ConveyorPath.Shape shape, double along) {
        // Five slots only: no FLAT value, which the gate does not use.
        double[] out = new double[5];
        place(shape, along, out, 0);
        return out;
    }

    /**
     * Writes x, y, z, heading and pitch into out starting at at; the caller's array needs five
     * free slots there.
     */
    static void place(ConveyorPath.Shape shape, double along, double[] out, int at) {
        if (along >= 0) {
            ConveyorPath.Point p = ConveyorPath.at(shape, along);
            out[at] = p.x();
            out[at + 1] = p.y();
            out[at + 2] = p.z();
            out[at + 3] = p.headingDegrees();
            out[at + 4] = p.pitchDegrees();
            return;
        }
        // Before the path starts: extend straight back from the entrance along its heading.
        ConveyorPath.Point entrance = ConveyorPath.at(shape, 0);
        // Heading 0 runs toward -z, so a negative along moves the point back along +z. Example:
        // heading 90 and along -0.25 puts x 0.25 before the entrance.
        double heading = Math.toRadians(entrance.headingDegrees());
        out[at] = entrance.x() + Math.sin(heading) * along;
        out[at + 1] = entrance.y();
        out[at + 2] = entrance.z() - Math.cos(heading) * along;
        out[at + 3] = entrance.headingDegrees();
        out[at + 4] = entrance.pitchDegrees();
    }

    /**
     * Moves the pose to the item placement at {@code at}, standing on the belt or lying flat.
     */
    static void itemPose(PoseStack pose, double[] p, int at) {
        // Placements use the belt's frame with the block centre at 0.5, while the caller's pose is
        // already centred, so 0.5 comes off x and z.
        pose.translate((float) p[at + X] - 0.5F, (float) p[at + Y], (float) p[at + Z] - 0.5F);
        pose.rotateDegrees(Axis.YP, (float) -p[at + HEADING]);
        pose.rotateDegrees(Axis.XP, (float) p[at + PITCH]);
        if (p[at + FLAT] > 0.5) {
            // Lying flat, just above the belt's surface.
            pose.translate(0.0F, 0.02F, 0.0F);
            // Turns the item's face onto the belt's plane; the tilt is applied after pitch so it
            // follows sloped belts.
            pose.rotateDegrees(Axis.XP, 90.0F);
            pose.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
        } else {
            // Standing upright, raised above the belt.
            pose.translate(0.0F, 0.21F, 0.0F);
            pose.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
        }
    }

    /**
     * The gate at a sealed conveyor's exit: a flat bar across the path and a fainter upright one
     * {@value #GATE_HEIGHT} tall.
     */
    static void gate(PoseStack.Pose p, VertexConsumer consumer, int argb) {
        // The flat bar runs across the path, centred on the exit point.
        RoutingNodeRenderer.flatBar(p, consumer, -GATE_WIDTH / 2, 0, GATE_WIDTH / 2, 0, 0.012F, GATE_WIDTH / 8, argb);
        // The upright bar is drawn at 55% of the gate's alpha.
        int brace = RoutingNodeRenderer.scaleAlpha(argb, 0.55F);
        RoutingNodeRenderer.verticalBar(p, consumer, 0F, 0F, 0F, GATE_HEIGHT, true, GATE_WIDTH, brace);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        if (state.sealed) {
            double[] e = state.exit;
            int argb = 0xFFFF3B30;
            pose.pushPose();
            // Rotate about the block centre so the path's frame matches the belt's facing.
            pose.translate(0.5F, 0.0F, 0.5F);
            pose.rotateDegrees(Axis.YP, -state.facing.toYRot() + 180.0F);
            // Applies the exit's pose like itemPose, but with no scale and no lift.
            pose.translate((float) e[X] - 0.5F, (float) e[Y], (float) e[Z] - 0.5F);
            pose.rotateDegrees(Axis.YP, (float) -e[HEADING]);
            pose.rotateDegrees(Axis.XP, (float) e[PITCH]);
            // Only the gate uses this path; cargo draws below once the gate's pose is popped.
            collector.submitCustomGeometry(pose, OukaRenderTypes.TESLA_ARC, (entry, consumer) -> gate(entry, consumer, argb));
            pose.popPose();
        }
        if (state.count == 0) {
            return;
        }
        pose.pushPose();
        pose.translate(0.5F, 0.0F, 0.5F);
        pose.rotateDegrees(Axis.YP, -state.facing.toYRot() + 180.0F);
        double[] p = state.placements;
        for (int i = 0; i < state.count; i++) {
            BeltItemInstancer.Model model = state.models[i];
            ItemStackRenderState item = state.items == null ? null : state.items[i];
            // Entries with neither a model nor a non-empty fallback render are skipped.
            if (model == null && (item == null || item.isEmpty())) {
                continue;
            }
            pose.pushPose();
            itemPose(pose, p, i * PLACEMENT);
            if (model != null) {
                // Batched through the instancer rather than submitted one item at a time.
                BeltItemInstancer.add(model, pose.last(), state.lightCoords);
            } else {
                item.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            }
            pose.popPose();
        }
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
