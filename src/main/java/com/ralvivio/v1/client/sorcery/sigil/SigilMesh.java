/*
 * Draws each circle that SigilField selects as a grid of quads whose vertices sit on ground found
 * by downward ray casts. tick measures at most one live field row per call, and measure fills that
 * row's block of HEIGHT and HIT and stamps it with the field's serial, position, radius and game
 * time. submit runs on each level render: it selects the visible circles and queues emit, which
 * turns each selected row into RINGS by SEGMENTS quads. A row whose stamped serial does not match
 * the field is drawn flat, with no vertex hidden, until it is measured again.
 */
package com.ralvivio.v1.client.sorcery.sigil;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Matrix4f;

/**
 * The mesh path: each selected circle is drawn as a grid of rings and segments whose vertices
 * follow the ground measured below them. Vertices with no ground below are drawn transparent.
 */
public final class SigilMesh {

    private SigilMesh() {
    }

    /** Grid density: rings from centre to rim, and segments around. */
    public static final int RINGS = 8;
    public static final int SEGMENTS = 32;
    /**
     * Each row's block holds RINGS + 1 rings of SEGMENTS vertices, from centre to rim, because
     * measure fills ring indices 0 through RINGS. The added 32 is that last ring only while
     * SEGMENTS is 32, so it must stay equal to SEGMENTS or a row's rim would run into the next
     * row.
     */
    public static final int VERTICES = RINGS * SEGMENTS + 32;

    /** Height the grid is raised above its measured ground. */
    public static final float LIFT = 0.04F;

    /** Ticks between remeasurements of one circle. */
    public static final int REMEASURE_TICKS = 20;

    /** Measured ground height and hit flag per grid vertex, one block of VERTICES per field row. */
    private static final float[] HEIGHT = new float[64 * VERTICES];
    private static final boolean[] HIT = new boolean[64 * VERTICES];

    /**
     * Per-row stamp of the last measurement: the field serial it was taken for (0 means none), the
     * game time, the circle position and the radius. tick compares these with the live field to
     * decide when to measure again, and emit uses the serial and the Y.
     */
    private static final int[] MEASURED_SERIAL = new int[64];
    private static final long[] MEASURED_AT = new long[64];
    private static final double[] MEASURED_X = new double[64];
    private static final double[] MEASURED_Y = new double[64];
    private static final double[] MEASURED_Z = new double[64];
    private static final float[] MEASURED_RADIUS = new float[64];

    /**
     * These tables have one extra entry so that index SEGMENTS, used by the far edge of the last
     * segment, is valid; it holds the same angle as index 0.
     */
    private static final float[] COS = new float[SEGMENTS + 1];
    private static final float[] SIN = new float[SEGMENTS + 1];

    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static final float[] MATRIX = new float[16];

    /**
     * submit sets steady and emit reads it later, so emit depends on a submit having run first.
     */
    private static boolean steady;
    private static boolean off;
    private static long measurements;

    static {
        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = i * (Math.PI * 2.0) / SEGMENTS;
            COS[i] = (float) Math.cos(angle);
            SIN[i] = (float) Math.sin(angle);
        }
    }

    public static void init() {
        // Only the collection hook is registered here. Without calls to tick, no row is ever
        // measured and every circle is drawn flat.
        LevelRenderEvents.COLLECT_SUBMITS.register(SigilMesh::submit);
    }

    public static void setControl(boolean meshOff) {
        off = meshOff;
    }

    public static long measurements() {
        return measurements;
    }

    /** Clears all held measurements. */
    public static void forget() {
        // A zero serial marks a row as unmeasured, so every live row counts as fresh on the next
        // tick and is drawn flat until its turn comes. The stored heights stay in place but are
        // ignored.
        for (int i = 0; i < 64; i++) MEASURED_SERIAL[i] = 0;
    }

    static void submit(LevelRenderContext context) {
        if (SigilConfig.path() != SigilPath.MESH) return;
        Minecraft minecraft = Minecraft.getInstance();
        CameraRenderState camera = context.levelState().cameraRenderState;
        if (minecraft.level == null || camera == null || camera.projectionMatrix == null
                || camera.viewRotationMatrix == null || camera.pos == null) {
            SigilField.noteDrawn(0);
            return;
        }
        VIEW_PROJECTION.set(camera.projectionMatrix).mul(camera.viewRotationMatrix);
        // Element c * 4 + r holds column c, row r, which is the order SigilField.select receives.
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) MATRIX[c * 4 + r] = VIEW_PROJECTION.get(c, r);
        }
        int count = SigilField.select(camera.pos.x, camera.pos.y, camera.pos.z, MATRIX,
                context.levelState().worldPartialTicks);
        // select has already run, so the selection stays current even when this switch suppresses
        // drawing.
        if (off) count = 0;
        SigilField.noteDrawn(count);
        if (count == 0) return;
        steady = minecraft.options.hideLightningFlash().get();
        // emit reads back the selection made above through SigilField, and reads the steady value
        // set just before.
        context.submitNodeCollector().submitCustomGeometry(context.poseStack(), SigilPipelines.MESH_TYPE,
                SigilMesh::emit);
    }

    static void emit(PoseStack.Pose pose, VertexConsumer consumer) {
        float[] centreRadius = SigilField.centreRadius();
        float[] look = SigilField.look();
        float[] tint = SigilField.tint();
        int count = SigilField.selected();
        for (int s = 0; s < count; s++) {
            int index = SigilField.selectedRow(s);
            // o indexes the packed arrays, which hold four floats per selected slot; index is the
            // field row that owns the measured data.
            int o = s * 4;
            float cx = centreRadius[o], cy = centreRadius[o + 1], cz = centreRadius[o + 2];
            float radius = centreRadius[o + 3];
            /* Heights are relative to the measured centre; shift them by any vertical motion since.
             * An unmeasured circle is drawn flat. */
            boolean measured = MEASURED_SERIAL[index] != 0
                    && MEASURED_SERIAL[index] == SigilField.serial(index);
            // Worked example: a circle measured at y = 64 over a floor at 63 stores HEIGHT -1. If
            // it has since risen to y = 64.3, lift is -0.3, and cy + HEIGHT + lift stays at 63
            // whenever cy equals SigilField.y.
            float lift = measured ? (float) (MEASURED_Y[index] - SigilField.y(index)) : 0.0F;
            /* Rune code and phase travel in the UV. */
            float u0 = 2.0F * (look[o + 1] + (steady ? 8.0F : 0.0F)) + 0.5F;
            float v0 = look[o + 2];
            float alpha0 = look[o] * tint[o + 3];
            // Packs tint channels in the range 0..1 into 0xRRGGBB. For example, (1, 0.5, 0) gives
            // 0xFF8000, since 0.5 * 255 rounds to 128.
            int rgb = (Math.round(tint[o] * 255.0F) << 16)
                    | (Math.round(tint[o + 1] * 255.0F) << 8)
                    | Math.round(tint[o + 2] * 255.0F);
            int base = index * VERTICES;
            // Each cell is one quad with corners in the order inner-left, outer-left, outer-right,
            // inner-right, matching the QUADS topology. On ring 0 both inner corners sit at the
            // centre, so those quads collapse to triangles.
            for (int ring = 0; ring < RINGS; ring++) {
                float r0 = (float) ring / RINGS, r1 = (float) (ring + 1) / RINGS;
                for (int i = 0; i < SEGMENTS; i++) {
                    // Height indices wrap through i1, while the position tables take i + 1
                    // directly; on the last segment both name the same angle.
                    int i1 = (i + 1) % SEGMENTS;
                    float p0 = (float) i / SEGMENTS + v0;
                    float p1 = (float) (i + 1) / SEGMENTS + v0;
                    vertex(pose, consumer, cx, cy, cz, radius, r0, i, base + ring * SEGMENTS + i,
                            measured, lift, u0, p0, alpha0, rgb);
                    vertex(pose, consumer, cx, cy, cz, radius, r1, i, base + (ring + 1) * SEGMENTS + i,
                            measured, lift, u0, p0, alpha0, rgb);
                    vertex(pose, consumer, cx, cy, cz, radius, r1, i + 1, base + (ring + 1) * SEGMENTS + i1,
                            measured, lift, u0, p1, alpha0, rgb);
                    vertex(pose, consumer, cx, cy, cz, radius, r0, i + 1, base + ring * SEGMENTS + i1,
                            measured, lift, u0, p1, alpha0, rgb);
                }
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float cx, float cy, float cz,
            float radius, float r, int seg, int v, boolean measured, float lift, float u0, float p,
            float alpha0, int rgb) {
        // An unmeasured circle gets height 0 and full alpha, so it appears as a flat disc at its
        // centre plus LIFT. A measured vertex whose ray missed keeps height lift but gets alpha 0.
        float height = measured ? HEIGHT[v] + lift : 0.0F;
        boolean opaque = !measured || HIT[v];
        int a = opaque ? Math.round(Math.clamp(alpha0, 0.0F, 1.0F) * 255.0F) : 0;
        consumer.addVertex(pose, cx + radius * r * COS[seg], cy + height + LIFT,
                        cz + radius * r * SIN[seg])
                .setUv(u0 + r, p)
                .setColor((a << 24) | rgb);
    }

    /**
     * One circle measured per tick at most: the stale one measured longest ago, new circles first.
     */
    static void tick(ClientLevel level) {
        if (SigilConfig.path() != SigilPath.MESH) return;
        long now = level.getGameTime();
        int pick = -1;
        // Fresh rows take age Long.MIN_VALUE, so they beat any measured row, and ties keep the
        // lowest index because the comparison is strict. Example at now = 125: row 3 measured at
        // 100 and row 5 measured at 90 are both stale by time, and row 5 wins.
        long oldest = Long.MAX_VALUE;
        for (int i = 0; i < 64; i++) {
            if (!SigilField.live(i)) {
                MEASURED_SERIAL[i] = 0;   /* the row is free; its measurement goes with it */
                continue;
            }
            boolean fresh = MEASURED_SERIAL[i] != SigilField.serial(i);
            long age = fresh ? Long.MIN_VALUE
                    : MEASURED_AT[i];
            // now < MEASURED_AT covers game time going backwards, which would otherwise leave now
            // - MEASURED_AT negative so it never reaches REMEASURE_TICKS.
            boolean stale = fresh || now - MEASURED_AT[i] >= REMEASURE_TICKS
                    || now < MEASURED_AT[i] || MEASURED_RADIUS[i] != SigilField.radius(i)
                    || moved(i);
            if (stale && age < oldest) {
                oldest = age;
                pick = i;
            }
        }
        if (pick >= 0) measure(level, pick, now);
    }

    /** True once the circle is more than half a block from where it was measured. */
    private static boolean moved(int index) {
        double dx = SigilField.x(index) - MEASURED_X[index];
        double dy = SigilField.y(index) - MEASURED_Y[index];
        double dz = SigilField.z(index) - MEASURED_Z[index];
        // Compares squared distance with 0.5 squared. A move of 0.4 in x and 0.4 in z gives 0.32,
        // so it counts as moved.
        return dx * dx + dy * dy + dz * dz > 0.25;
    }

    /** Casts one ray down per grid vertex; the centre ring shares a single ray. */
    private static void measure(ClientLevel level, int index, long now) {
        double x = SigilField.x(index), y = SigilField.y(index), z = SigilField.z(index);
        float radius = SigilField.radius(index);
        int base = index * VERTICES;
        for (int ring = 0; ring <= RINGS; ring++) {
            float r = (float) ring / RINGS;
            for (int i = 0; i < SEGMENTS; i++) {
                int v = base + ring * SEGMENTS + i;
                // This relies on vertex 0 of ring 0 being cast first, since the other centre
                // entries copy it.
                if (ring == 0 && i > 0) {
                    /* Every ring-zero vertex sits at the centre. */
                    HEIGHT[v] = HEIGHT[base];
                    HIT[v] = HIT[base];
                    continue;
                }
                double ex = x + radius * r * COS[i], ez = z + radius * r * SIN[i];
                /* From 1.5 above the circle down to 2.5 below it. */
                double from = y + 1.5;
                BlockHitResult hit = level.clip(new ClipContext(
                        new Vec3(ex, from, ez), new Vec3(ex, y - 2.5, ez),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
                // A hit at the ray's start height does not count as ground.
                boolean grounded = hit.getType() != HitResult.Type.MISS
                        && hit.getLocation().y < from - 0.0001;
                HIT[v] = grounded;
                // Heights are stored relative to the measured y; a floor one block below stores
                // -1.
                HEIGHT[v] = grounded ? (float) (hit.getLocation().y - y) : 0.0F;
            }
        }
        // Writing the serial is what lets emit start using these heights; until then the row stays
        // flat.
        MEASURED_SERIAL[index] = SigilField.serial(index);
        MEASURED_AT[index] = now;
        MEASURED_X[index] = x;
        MEASURED_Y[index] = y;
        MEASURED_Z[index] = z;
        MEASURED_RADIUS[index] = radius;
        measurements++;
    }
}
