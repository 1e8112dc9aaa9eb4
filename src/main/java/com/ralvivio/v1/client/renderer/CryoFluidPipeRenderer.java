package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.pipeline.CryoFluidPipeBlock;
import com.ralvivio.v1.industry.pipeline.CryoFluidPipeBlockEntity;

import net.fabricmc.fabric.api.transfer.v1.client.fluid.FluidVariantRendering;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the fluid inside an active cryo fluid pipe, its texture scrolling in the direction of flow.
 */
public class CryoFluidPipeRenderer implements BlockEntityRenderer<CryoFluidPipeBlockEntity, CryoFluidPipeRenderer.State> {
    public static final int VIEW_DISTANCE = 64;

    /** Bounds of the fluid column across the pipe, in pixels. */
    public static final float INNER_LO = 5.5F;
    /**
     * The fluid fills a 5-pixel square in the middle of the pipe.
     */
    public static final float INNER_HI = 10.5F;
    /** Scroll speed of the fluid texture: one 16-pixel tile per {@link #PERIOD_TICKS}. */
    public static final float SPEED_PX_PER_SECOND = 8.0F;
    /**
     * One 16-pixel tile every 40 ticks is 2 seconds, so 8 pixels a second.
     */
    static final float PERIOD_TICKS = 40.0F;

    public static class State extends BlockEntityRenderState {
        boolean visible;
        @Nullable TextureAtlasSprite sprite;
        int colour;
        /** {@link LightCoordsUtil#withBlock} when the fluid glows, the block's own packing otherwise. */
        int light;
        /** Connected sides, one bit per {@link Direction#get3DDataValue}. */
        int mask;
        /** The side the fluid flows in from, if known. */
        @Nullable Direction upstream;
        /** Scroll phase within one period, from 0 to 1. */
        float phase;
    }

    public CryoFluidPipeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CryoFluidPipeBlockEntity pipe, State state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(pipe, state, partialTick, cameraPos, crumbling);
        FluidVariant fluid = pipe.fluid();
        Level level = pipe.getLevel();
        // A blank fluid, an idle pipe or no level draws nothing.
        state.visible = pipe.active() && !fluid.isBlank() && level != null;
        if (!state.visible) {
            return;
        }
        TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager().getFluidStateModelSet()
                .get(fluid.getFluid().defaultFluidState()).stillMaterial().sprite();
        // Only block-atlas sprites can be drawn with this render type.
        if (!TextureAtlas.LOCATION_BLOCKS.equals(sprite.atlasLocation())) {
            state.visible = false;
            return;
        }
        state.sprite = sprite;
        // Tint by position where the level supports it.
        int tint = level instanceof BlockAndTintGetter tints
                ? FluidVariantRendering.getColor(fluid, tints, pipe.getBlockPos())
                : FluidVariantRendering.getColor(fluid);
        // A tint without an alpha byte is made opaque rather than invisible.
        state.colour = (tint >>> 24) == 0 ? 0xFF000000 | tint : tint;
        int glow = FluidVariantAttributes.getLuminance(fluid);
        // A glowing fluid raises the block light to its luminance, kept within 0 to 15.
        state.light = glow > 0 ? LightCoordsUtil.withBlock(state.lightCoords, Math.clamp(glow, 0, 15)) : state.lightCoords;
        state.mask = CryoFluidPipeBlock.mask(pipe.getBlockState());
        state.upstream = pipe.upstream();

        // Wrap the game time at a whole number of periods so the float stays precise.
        float t = (level.getGameTime() % 2560L) + partialTick;
        state.phase = frac(t / PERIOD_TICKS);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.visible || state.sprite == null) {
            return;
        }
        pose.pushPose();
        // The geometry is built in pixels; scale it down to blocks.
        pose.scale(0.0625F, 0.0625F, 0.0625F);
        collector.submitCustomGeometry(pose, OukaRenderTypes.CRYO_FLUID,
                (p, consumer) -> drawFluid(p, consumer, state));
        pose.popPose();
    }

    /**
     * Draws the fluid column: the core's faces on unconnected sides, then the four side faces of
     * each connected arm, which reaches from the core to the block's edge.
     */
    static void drawFluid(PoseStack.Pose p, VertexConsumer consumer, State state) {
        float[] coreLo = {INNER_LO, INNER_LO, INNER_LO};
        float[] coreHi = {INNER_HI, INNER_HI, INNER_HI};

        // The core's faces scroll along the upstream axis, away from the upstream side.
        Direction.Axis flowAxis = state.upstream == null ? null : state.upstream.getAxis();
        // Negative of the upstream side's step, so the texture scrolls away from the upstream
        // side.
        float coreSense = state.upstream == null ? 0F : (float) -state.upstream.getAxisDirection().getStep();

        for (Direction side : Direction.values()) {
            // Core faces are drawn only on sides with no arm; a connected side is covered by the
            // arm.
            if ((state.mask & (1 << side.get3DDataValue())) == 0) {
                face(p, consumer, state, side, coreLo, coreHi, flowAxis, coreSense);
            }
        }
        for (Direction arm : Direction.values()) {
            if ((state.mask & (1 << arm.get3DDataValue())) == 0) {
                continue;
            }
            int axis = arm.getAxis().ordinal();
            // Copies, so each arm's changes leave the core bounds intact for the next arm.
            float[] lo = coreLo.clone();
            float[] hi = coreHi.clone();
            // Along the arm the fluid runs from the core out to the block's edge.
            if (arm.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
                lo[axis] = INNER_HI;
                hi[axis] = 16F;
            } else {
                lo[axis] = 0F;
                hi[axis] = INNER_LO;
            }
            // Fluid flows in through the upstream arm and out through every other one.
            int step = arm.getAxisDirection().getStep();
            // The upstream arm scrolls inward toward the core; every other arm scrolls outward.
            float sense = arm == state.upstream ? -step : step;
            for (Direction side : Direction.values()) {
                // Only the four long faces; the arm's ends meet the core or the neighbouring pipe.
                if (side.getAxis() != arm.getAxis()) {
                    face(p, consumer, state, side, lo, hi, arm.getAxis(), sense);
                }
            }
        }
    }

    /**
     * One face of the box {@code lo}..{@code hi}, its texture scrolled along {@code along} in the
     * direction of {@code sense}. The face is cut where the scrolled texture wraps, so that each quad
     * stays within one tile.
     */
    static void face(PoseStack.Pose p, VertexConsumer consumer, State state, Direction normal,
                     float[] lo, float[] hi, Direction.@Nullable Axis along, float sense) {
        int normalIndex = normal.getAxis().ordinal();
        // The axis the texture scrolls along: the flow axis when it lies in this face, else any in-plane axis.
        int uIndex = along != null && along.ordinal() != normalIndex ? along.ordinal() : (normalIndex == 0 ? 1 : 0);
        float s = along != null && along.ordinal() != normalIndex ? sense : 0F;
        // The axis indices sum to 3, so this is the remaining in-plane axis.
        int vIndex = 3 - normalIndex - uIndex;
        float plane = normal.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? hi[normalIndex] : lo[normalIndex];

        float offset = -s * state.phase;
        float start = lo[uIndex];
        // The box spans at most 16 pixels, so it crosses at most one wrap; four pieces is a cap.
        for (int piece = 0; piece < 4 && start < hi[uIndex] - 0.0001F; piece++) {
            float v0 = frac(start / 16F + offset);
            // A phase a hair below 1 is taken as 0, so no quad starts with a near-zero width.
            if (1F - v0 < 0.0001F) {
                v0 = 0F;
            }
            // Example: start 5.5 with v0 0.9 ends at 7.1, where the texture wraps.
            float end = Math.min(hi[uIndex], start + (1F - v0) * 16F);
            float v1 = v0 + (end - start) / 16F;
            quad(p, consumer, state, normal, normalIndex, plane, uIndex, start, end, vIndex,
                    lo[vIndex], hi[vIndex], v0, v1);
            start = end;
        }
    }

    private static void quad(PoseStack.Pose p, VertexConsumer consumer, State state, Direction normal,
                              int normalIndex, float plane, int uIndex, float a0, float a1, int vIndex,
                              float b0, float b1, float v0, float v1) {
        TextureAtlasSprite sprite = state.sprite;
        float[][] corners = {
                {a0, b0, v0}, {a1, b0, v1}, {a1, b1, v1}, {a0, b1, v0}
        };
        float nx = normal.getStepX(), ny = normal.getStepY(), nz = normal.getStepZ();
        for (float[] c : corners) {
            float[] pos = new float[3];
            pos[normalIndex] = plane;
            pos[uIndex] = c[0];
            pos[vIndex] = c[1];
            consumer.addVertex(p, pos[0], pos[1], pos[2])
                    .setColor(state.colour)
                    .setUv(sprite.getU(c[1] / 16F), sprite.getV(c[2]))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(state.light)
                    .setNormal(p, nx, ny, nz);
        }
    }

    static float frac(float x) {
        // Floor keeps negative input in 0 to 1: frac(-0.25) is 0.75.
        return x - (float) Math.floor(x);
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
