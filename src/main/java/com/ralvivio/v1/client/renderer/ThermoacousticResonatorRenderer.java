package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.mesh.OukaMesh;
import com.ralvivio.v1.client.mesh.OukaMeshDraw;
import com.ralvivio.v1.industry.thermal.ResonatorTuning;
import com.ralvivio.v1.industry.thermal.ThermoacousticResonatorBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * The thermoacoustic resonator drawn as an OUKA MESH: a static body, a piston
 * and five rings, each moved vertically by the standing wave from
 * {@link ResonatorTuning} at its own height.
 *
 * <p>While the resonator is not phase-locked the wave is evaluated at time
 * zero, so the parts stay in their rest pose.</p>
 */
public class ThermoacousticResonatorRenderer
        implements BlockEntityRenderer<ThermoacousticResonatorBlockEntity, BlockEntityRenderState> {

    public static final String MESH = "thermoacoustic_resonator";

    /** The seven mesh groups, in part order: body, piston, then the rings. */
    static final String[] GROUPS =
            { "body", "piston", "ring0", "ring1", "ring2", "ring3", "ring4" };
    /**
     * These indices must match the positions in GROUPS, because each one also picks the part's
     * 12-float slot in the transform array.
     */
    static final int PISTON = 1;
    static final int RING0 = 2;
    static final int RINGS = 5;
    /** Maximum number of resonators drawn at once. */
    static final int MAX_COLUMNS = 64;
    static final double VIEW_DISTANCE = 96.0;
    /** Mesh scale; also the height in blocks the wave is normalised against. */
    static final double SCALE = 4.5;

    private static final OukaMeshDraw<ThermoacousticResonatorBlockEntity> DRAW =
            new OukaMeshDraw<>(
                    MESH,
                    ThermoacousticResonatorBlockEntity.class,
                    GROUPS,
                    MAX_COLUMNS,
                    VIEW_DISTANCE,
                    ThermoacousticResonatorRenderer::fill,
                    ThermoacousticResonatorRenderer::footprint);

    /**
     * The context is not used, because all drawing goes through DRAW.
     */
    public ThermoacousticResonatorRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * This has to be called so OukaMeshDraw draws these resonators at all; the block entity
     * renderer submits nothing itself.
     */
    public static void register() {
        DRAW.register();
    }

    /** Piston and ring displacements, each taken at the part's centre height. */
    static void fill(
            ThermoacousticResonatorBlockEntity resonator,
            double now,
            OukaMesh.Model model,
            float[] local,
            int off) {
        // The clock is divided by 20 to turn ticks into seconds; without phase lock it stays at
        // zero, so every part sits at its rest displacement.
        double seconds = resonator.phaseLock() ? now / 20.0 : 0.0;
        // The body keeps the identity transform, and only the piston and ring slots are then
        // overwritten below.
        OukaMeshDraw.identity(local, off);
        // Each part's transform takes 12 floats.
        OukaMeshDraw.translateY(
                local,
                off + PISTON * 12,
                displacement(seconds, model.centreY(PISTON)));
        // Ring k uses group RING0 + k, so the loop relies on GROUPS listing ring0 to ring4
        // straight after the piston.
        for (int k = 0; k < RINGS; k++) {
            OukaMeshDraw.translateY(
                    local,
                    off + (RING0 + k) * 12,
                    displacement(seconds, model.centreY(RING0 + k)));
        }
    }

    /** Local-world culling box: centre and bounding radius. */
    static void footprint(ThermoacousticResonatorBlockEntity machine, double[] out) {
        // Half extents in blocks: 2.5 wide, 4.5 high and 2.5 deep.
        double hw = 2.5;
        double hh = 4.5;
        double hd = 2.5;
        out[0] = hw;
        out[1] = hh;
        // The z centre is 1 - 2.5 = -1.5, so the box is shifted back from the block's origin.
        out[2] = 1.0 - hd;
        // The radius is the half-diagonal of the box: sqrt(2.5² + 4.5² + 2.5² ) ≈ 5.72 blocks.
        out[3] = Math.sqrt(hw * hw + hh * hh + hd * hd);
    }

    /**
     * The wave displacement at a given height, converted from model pixels
     * to mesh units.
     */
    static float displacement(double seconds, float heightBlocks) {
        // The height is divided by 4.5, the same value as SCALE, before it goes to the tuning. The
        // result is divided by 16 to turn pixels into blocks and multiplied by SCALE, so a 1 px
        // wave moves the part 4.5 / 16 ≈ 0.28 mesh units.
        return (float) (ResonatorTuning.displacement(seconds, heightBlocks / 4.5)
                / 16.0 * SCALE);
    }

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    @Override
    public void extractRenderState(
            ThermoacousticResonatorBlockEntity resonator,
            BlockEntityRenderState state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(resonator, state, partialTick, cameraPos, crumbling);
    }

    @Override
    public void submit(
            BlockEntityRenderState state,
            PoseStack pose,
            SubmitNodeCollector collector,
            CameraRenderState camera) {
        // Nothing submitted here: the mesh is drawn by OukaMeshDraw.
    }
}
