package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.mesh.OukaMesh;
import com.ralvivio.v1.client.mesh.OukaMeshDraw;
import com.ralvivio.v1.industry.thermal.TpvThermalCellBlock;
import com.ralvivio.v1.industry.thermal.TpvThermalCellBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * The TPV thermal cell drawn as an OUKA MESH: a static body, a caustic panel
 * that slides sideways across the cell, and twelve louvre blades that sway
 * together. Both move only while the cell's toggle 1 is on.
 */
public class TpvThermalCellRenderer
        implements BlockEntityRenderer<TpvThermalCellBlockEntity, BlockEntityRenderState> {

    public static final String MESH = "tpv_thermal_cell";

    /** Number of louvre blades. */
    static final int LOUVRES = 12;
    static final String[] GROUPS = groups();

    private static String[] groups() {
        // Slot 0 is the body, slot 1 the caustic, and the louvres follow, which matches CAUSTIC =
        // 1 and LOUVRE0 = 2.
        String[] names = new String[2 + LOUVRES];
        names[0] = "body";
        names[1] = "caustic";
        for (int i = 0; i < LOUVRES; i++) {
            names[2 + i] = "louvre" + i;
        }
        return names;
    }

    static final int CAUSTIC = 1;
    static final int LOUVRE0 = 2;
    /** Maximum number of cells drawn at once. */
    static final int MAX_MACHINES = 128;
    static final double VIEW_DISTANCE = 96.0;

    /** A louvre blade's thickness: 3 px. */
    static final float THICKNESS = 3.0F / 16.0F;
    /** Half the caustic's sideways travel. */
    static final float CAUSTIC_SPAN = 1.25F;
    /** The width the louvre blades are spread over. */
    static final float LOUVRE_SPAN = 2.7F;

    /** The louvres' sway amplitude and period in ticks. */
    static final double TILT = Math.toRadians(5.0);
    static final double TILT_PERIOD = 240.0;

    private static final OukaMeshDraw<TpvThermalCellBlockEntity> DRAW = new OukaMeshDraw<>(
            MESH,
            TpvThermalCellBlockEntity.class,
            GROUPS,
            MAX_MACHINES,
            VIEW_DISTANCE,
            TpvThermalCellRenderer::fill,
            TpvThermalCellRenderer::footprint);

    public TpvThermalCellRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static void register() {
        DRAW.register();
    }

    /**
     * Moves the caustic and tilts the louvres in model space, then turns the
     * whole mesh to the block's facing.
     */
    static void fill(
            TpvThermalCellBlockEntity cell,
            double now,
            OukaMesh.Model model,
            float[] local,
            int off) {
        OukaMeshDraw.identity(local, off);

        // With toggle 1 off the clock stays at zero, leaving the rest pose.
        double caustic = cell.toggleOn(1) ? now : 0;
        double phase = caustic / 160.0; // one caustic sweep per 160 ticks
        // The panel sweeps between -1.25 and +1.25 blocks and starts at -1.25 when the clock is
        // zero. This number is written out and does not use CAUSTIC_SPAN.
        float sweep = (float) (-1.25 * Math.cos(2 * Math.PI * phase));
        // Each part's transform takes 12 floats.
        OukaMeshDraw.translateX(local, off + CAUSTIC * 12, sweep);

        // The sway runs on the same gated clock. At tick 60 of a 240-tick period the blades reach
        // the full 5°.
        float alpha = (float) (TILT * Math.sin(2 * Math.PI * caustic / TILT_PERIOD));
        // Blades are spaced evenly across the louvre span and tilt together.
        float pitch = LOUVRE_SPAN / LOUVRES;
        for (int i = 0; i < LOUVRES; i++) {
            // The blade centres run from -1.35 + 0.1125 = -1.2375 up to +1.2375, so twelve
            // 0.225-wide pitches fill the span of 2.7 centred on zero.
            float xWidth = -1.35F + (i + 0.5F) * pitch;
            OukaMeshDraw.tiltAboutZ(local, off + (LOUVRE0 + i) * 12,
                    xWidth, THICKNESS, alpha);
        }

        // The model's x axis follows u, its y axis follows facing, and z is u × facing, so the
        // turn is a right-handed rotation. This is done last, so it applies on top of the part
        // motion.
        Direction facing = cell.getBlockState().getValue(TpvThermalCellBlock.FACING);
        Direction u = TpvThermalCellBlock.uOf(facing);
        int xx = u.getStepX(), xy = u.getStepY(), xz = u.getStepZ();
        int yx = facing.getStepX(), yy = facing.getStepY(), yz = facing.getStepZ();
        // Third axis is the cross product of u and facing.
        OukaMeshDraw.orient(local, off, GROUPS.length,
                xx, xy, xz,
                yx, yy, yz,
                xy * yz - xz * yy, xz * yx - xx * yz, xx * yy - xy * yx,
                model.height() / 2);
    }

    /** Local-world culling box: centre set back from the facing, and radius. */
    static void footprint(TpvThermalCellBlockEntity machine, double[] out) {
        Direction facing = machine.getBlockState().getValue(TpvThermalCellBlock.FACING);
        // The centre sits 6.5 px back from the block centre, opposite the facing, and the radius
        // is a fixed 2.2 blocks.
        double back = 6.5 / 16.0;
        out[0] = 0.5 - facing.getStepX() * back;
        out[1] = 0.5 - facing.getStepY() * back;
        out[2] = 0.5 - facing.getStepZ() * back;
        out[3] = 2.2;
    }

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    @Override
    public void extractRenderState(
            TpvThermalCellBlockEntity machine,
            BlockEntityRenderState state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(machine, state, partialTick, cameraPos, crumbling);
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
