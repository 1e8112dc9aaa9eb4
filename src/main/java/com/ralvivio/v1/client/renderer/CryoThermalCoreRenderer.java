package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.mesh.OukaMesh;
import com.ralvivio.v1.client.mesh.OukaMeshDraw;
import com.ralvivio.v1.industry.thermal.CryoThermalCoreBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Renderer for the {@link CryoThermalCoreBlockEntity}: the {@code cryo_thermal_core} mesh is drawn through
 * {@link OukaMeshDraw}. The core floats up and down while toggled on, and the iris spins at
 * {@link CryoThermalCoreBlockEntity#irisRadians(float)}, squeezing slightly inward as it opens.
 * The block entity renderer itself submits nothing.
 */
public class CryoThermalCoreRenderer implements BlockEntityRenderer<CryoThermalCoreBlockEntity, BlockEntityRenderState> {

    public static final String MESH = "cryo_thermal_core";

    // Mesh group names in bake index order.
    static final String[] GROUPS = {"body", "core", "iris"};
    /**
     * Index into GROUPS; each group's transform starts at off + index * 12 in the local array.
     */
    static final int CORE = 1;
    static final int IRIS = 2;

    /**
     * Passed to OukaMeshDraw as its limit on machines drawn.
     */
    static final int MAX_MACHINES = 32;
    static final double VIEW_DISTANCE = 128.0D;

    /** Float amplitude in blocks. */
    static final float FLOAT_BLOCKS = 0.05F;
    /** Float cycle period. */
    static final double FLOAT_PERIOD = 80.0D;
    /** Iris scale reduction at full opening. */
    static final float IRIS_SQUEEZE = 0.035F;
    /** Glow weight while the core has no output. */
    static final float OFFLINE_GLOW = 0.6F;

    private static final OukaMeshDraw<CryoThermalCoreBlockEntity> DRAW = new OukaMeshDraw<>(
            MESH,
            CryoThermalCoreBlockEntity.class,
            GROUPS,
            MAX_MACHINES,
            VIEW_DISTANCE,
            CryoThermalCoreRenderer::fill,
            CryoThermalCoreRenderer::footprint,
            // Full glow while producing output, dimmed otherwise.
            machine -> machine.output() > 0L ? 1.0F : OFFLINE_GLOW);

    /** The block entity renderer draws nothing; the mesh draw renders the body. */
    public CryoThermalCoreRenderer(BlockEntityRendererProvider.Context context) {}

    /** Registers the mesh draw. */
    public static void register() {
        DRAW.register();
    }

    /** Fills the per-group transforms: body at identity, core floating, iris spinning and squeezing. */
    static void fill(CryoThermalCoreBlockEntity core, double now, OukaMesh.Model model, float[] local, int off) {
        // The fractional part of now serves as the partial tick; for now = 12.25 it is 0.25.
        float partial = (float) (now - Math.floor(now));
        float radians = core.irisRadians(partial);
        // Opening share taken as radians over pi: at pi/2 it is 0.5, so the iris scale is 1 -
        // 0.035 * 0.5 = 0.9825.
        float open = (float) (radians / Math.PI);
        OukaMeshDraw.identity(local, off);
        // While the core toggle is off the phase is 0 and sin(0) = 0, so the core sits at rest
        // height. When on, it peaks at 0.05 blocks, one full cycle every 80 units of now.
        OukaMeshDraw.translateY(local, off + CORE * 12, (float)
                (FLOAT_BLOCKS * Math.sin(2.0D * Math.PI * (core.toggleOn(CORE) ? now : 0.0D) / FLOAT_PERIOD)));
        // The squeeze shrinks the iris as it opens; at full opening the scale is 0.965.
        OukaMeshDraw.spinScale(local, off + IRIS * 12, radians, 1.0F - IRIS_SQUEEZE * open, 0.0F);
    }

    /** Writes the machine's fixed footprint values. */
    static void footprint(CryoThermalCoreBlockEntity machine, double[] out) {
        // Half-extent of 3.5 blocks; out[2] is 1 - 3.5 = -2.5 and out[3] is sqrt(3) * 3.5, about
        // 6.06.
        double half = 3.5D;
        out[0] = half;
        out[1] = half;
        out[2] = 1.0D - half;
        out[3] = Math.sqrt(3.0D) * half;
    }

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    @Override
    public void extractRenderState(CryoThermalCoreBlockEntity machine, BlockEntityRenderState state, float partialTick,
            Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(machine, state, partialTick, cameraPos, crumbling);
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {}
}
