/*
 * Each frame, collect chooses up to MAX_TURBINES of the nearest turbines that are within view
 * distance and pass a sphere cull. It poses and skins each one into its own fixed slot of shared
 * flat arrays, then submits two custom-geometry draws whose emitters read those arrays back. Slot
 * k owns positions from k*vertexStride*3, normals from k*quadStride*3 and visibility flags from
 * k*boneStride. resize sets these strides when the rig reloads, and arrange only accepts a rig
 * whose counts match them. The emitters use drawn, drawRig, LIGHTS and glowColour as collect last
 * left them.
 */
package com.ralvivio.v1.client.wind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.firearm.OkeImmediate;
import com.ralvivio.v1.industry.wind.HayateBlockEntity;
import com.ralvivio.v1.industry.wind.HayateGeometry;
import com.ralvivio.v1.industry.wind.WindRotor;
import com.ralvivio.v1.oke.rig.RigMath;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.oke.rig.RigPose;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Batches every visible turbine into one base submission and one glow submission.
 */
public final class HayateDraw {

    /**
     * Every per-slot array is sized from this cap.
     */
    public static final int MAX_TURBINES = 32;

    public static final double MAX_DISTANCE = 256.0;

    public static final double LOD_NEAR = 64.0;

    public static final double LOD_MID = 128.0;

    /**
     * The cull sphere sits 24 blocks above the base with radius 27; the same radius also pads the
     * view distance.
     */
    public static final double SPHERE_CENTRE_Y = 24.0;
    public static final double SPHERE_RADIUS = 27.0;
    static final int GLOW_ORDER = 1;
    static final double PULSE_TICKS = 80.0;
    static final float PULSE_LOW = 0.86f;
    static final float PULSE_HIGH = 1.0f;

    /**
     * ORDER[k] is the index into the loaded-turbine array for slot k, and DISTANCES[k] is its hub
     * distance.
     */
    private static final int[] ORDER = new int[MAX_TURBINES];
    private static final double[] DISTANCES = new double[MAX_TURBINES];
    private static final int[] LODS = new int[MAX_TURBINES];
    private static final int[] QUADS = new int[MAX_TURBINES];
    /**
     * A 3x4 row-major affine matrix with the translation at indices 3, 7 and 11, the same layout
     * as each 12-float bone matrix.
     */
    private static final float[] FRAME = new float[12];
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    /**
     * Reused for every light lookup, so no position object is allocated per turbine.
     */
    private static final BlockPos.MutableBlockPos CELL = new BlockPos.MutableBlockPos();
    private static final int[] LIGHTS = new int[MAX_TURBINES];
    private static final SubmitNodeCollector.CustomGeometryRenderer BASE_EMITTER = HayateDraw::emit;
    private static final SubmitNodeCollector.CustomGeometryRenderer GLOW_EMITTER = HayateDraw::emitGlow;

    private static float[] positions = new float[0];
    private static float[] normals = new float[0];
    private static boolean[] visible = new boolean[0];
    private static int vertexStride;
    private static int quadStride;
    private static int boneStride;
    /**
     * -1 never matches a real generation, so the first collect always runs arrange.
     */
    private static int arraysGeneration = -1;
    private static HayateRigs.@Nullable Rig drawRig;
    private static @Nullable RenderType baseType;
    private static @Nullable RenderType glowType;
    private static int drawn;
    /**
     * -1 is opaque white in ARGB.
     */
    private static int glowColour = -1;
    private static boolean loggedFirstDraw;

    private HayateDraw() {
    }

    static void resize(HayateRigs.@Nullable Rig rig) {
        // Clearing drawn and drawRig stops the emitters from reading the new, unfilled arrays
        // before the next collect fills them.
        drawn = 0;
        drawRig = null;
        if (rig == null) {
            vertexStride = 0;
            quadStride = 0;
            boneStride = 0;
            positions = new float[0];
            normals = new float[0];
            visible = new boolean[0];
            return;
        }
        RigModel model = rig.model;
        vertexStride = model.vertexCount();
        quadStride = model.quadCount();
        boneStride = model.boneCount();
        // For example, a 500-vertex model needs 32 * 500 * 3 = 48000 floats.
        positions = new float[MAX_TURBINES * vertexStride * 3];
        normals = new float[MAX_TURBINES * quadStride * 3];
        visible = new boolean[MAX_TURBINES * boneStride];
    }

    /** Drive one turbine's pose: nacelle yaw, three blades and the rotor. {@code lod}
     *  hides the near bones from 1 and the mid bones from 2. */
    static void pose(HayateRigs.Rig rig, float yawDegrees, float pitchDegrees,
                     float rotorDegrees, int lod) {
        RigPose pose = rig.pose;
        // The pose is shared by every slot, so one turbine's rotations and hides must not carry
        // over to the next.
        pose.reset();
        pose.setRotY(rig.nacelle, (float) HayateGeometry.nacelleDegrees(yawDegrees));
        pose.setRotZ(rig.rotor, (float) HayateGeometry.rotorDegrees(rotorDegrees));

        float bladeDegrees = (float) HayateGeometry.bladeDegrees(pitchDegrees);
        for (int k = 0; k < 3; k++) {
            pose.setRotY(rig.blade[k], bladeDegrees);
        }

        // LOD is cumulative: at LOD 2 both the near and the mid bones are hidden.
        if (lod >= 1) {
            for (int bone : rig.nearBones) pose.hide(bone, true);
        }
        if (lod >= 2) {
            for (int bone : rig.midBones) pose.hide(bone, true);
        }

        // Writes one 12-float matrix per bone into rig.composed, starting at offset 0.
        rig.model.compose(pose, rig.composed, 0);
    }

    /** Camera-relative translation that places the rig at its turbine's block. */
    static void frame(BlockPos base, Vec3 camera) {
        RigMath.identity(FRAME, 0);
        // X and Z are centred on the block and Y is at its floor, all relative to the camera,
        // matching the camera-relative coordinates used for culling.
        FRAME[3] = (float) (base.getX() + 0.5 - camera.x);
        FRAME[7] = (float) (base.getY() - camera.y);
        FRAME[11] = (float) (base.getZ() + 0.5 - camera.z);
    }

    /** Compose and skin one turbine into its fixed slot.
     *
     *  @return the quads written for slot {@code k} */
    static int build(HayateRigs.Rig rig, int k, BlockPos base, Vec3 camera,
                     float yawDegrees, float pitchDegrees, float rotorDegrees, int lod) {
        pose(rig, yawDegrees, pitchDegrees, rotorDegrees, lod);
        frame(base, camera);
        for (int bone = 0; bone < boneStride; bone++) {
            int at = bone * 12;
            // Each composed bone matrix is multiplied by FRAME on the left into scratch, so
            // composed stays as the pose left it.
            RigMath.multiply(FRAME, 0, rig.composed, at, rig.scratch, at);
        }
        // Captured after pose has applied its hides, so LOD hiding is reflected in this slot's
        // flags.
        OkeImmediate.captureVisibility(rig.pose, visible, k * boneStride);
        return skin(rig.model, rig.scratch, visible, k * boneStride,
                positions, k * vertexStride * 3, normals, k * quadStride * 3);
    }

    /** Skin the visible bones of one turbine, quad-major, into caller-owned arrays.
     *  Hidden bones are skipped.
     *
     *  @return the quads written */
    static int skin(RigModel model, float[] bones, boolean[] visible, int visibleOff,
                    float[] positions, int posOff, float[] normals, int nrmOff) {
        // Uses the model's bone count rather than boneStride; arrange only accepts a rig whose
        // bone count equals boneStride.
        int count = model.boneCount();
        int entry = 0;
        for (int bone = 0; bone < count; bone++) {
            if (!visible[visibleOff + bone]) continue;
            int m = bone * 12;
            int first = model.boneFirstQuad(bone);
            for (int q = first, last = first + model.boneQuadCount(bone); q < last; q++) {
                for (int c = 0; c < 4; c++) {
                    // Quad q owns vertices 4q to 4q+3. Positions of hidden bones' quads are not
                    // rewritten and keep older values; the emitters skip them using the same
                    // flags.
                    int v = q * 4 + c;
                    RigMath.transformPoint(bones, m,
                            model.vertexPosition(v, 0), model.vertexPosition(v, 1),
                            model.vertexPosition(v, 2),
                            positions, posOff + v * 3);
                }
                // Rotate the quad normal by the bone matrix and renormalise.
                float nx = model.quadNormal(q, 0);
                float ny = model.quadNormal(q, 1);
                float nz = model.quadNormal(q, 2);
                // Only the 3x3 part is applied, so translation does not affect the normal. The
                // result is renormalised because the matrix may scale.
                float wx = bones[m] * nx + bones[m + 1] * ny + bones[m + 2] * nz;
                float wy = bones[m + 4] * nx + bones[m + 5] * ny + bones[m + 6] * nz;
                float wz = bones[m + 8] * nx + bones[m + 9] * ny + bones[m + 10] * nz;
                double len = Math.sqrt((double) wx * wx + (double) wy * wy + (double) wz * wz);
                int o = nrmOff + q * 3;
                if (len > 1e-12) {
                    normals[o] = (float) (wx / len);
                    normals[o + 1] = (float) (wy / len);
                    normals[o + 2] = (float) (wz / len);
                } else {
                    // Degenerate result: keep the model's own normal.
                    normals[o] = nx;
                    normals[o + 1] = ny;
                    normals[o + 2] = nz;
                }
                // Counts only the quads of visible bones, so LOD hiding lowers the returned
                // figure.
                entry++;
            }
        }
        return entry;
    }

    public static double viewDistance(double renderDistanceChunks) {
        // For example, 12 chunks gives 192 + 27 = 219 blocks, and 32 chunks is capped at 256 + 27
        // = 283.
        return Math.min(renderDistanceChunks * 16.0, MAX_DISTANCE) + SPHERE_RADIUS;
    }

    public static void collect(LevelRenderContext context) {
        // Reset first so that, after any early return, the emitters draw nothing this frame.
        drawn = 0;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        HayateRigs.Rig rig = HayateRigs.rig();
        CameraRenderState state = context.levelState().cameraRenderState;
        if (level == null || rig == null || state == null || state.projectionMatrix == null
                || state.viewRotationMatrix == null) return;
        // Runs only when the rig generation has changed. If arrange fails, arraysGeneration stays
        // unchanged and the check repeats next frame.
        if (arraysGeneration != HayateRigs.generation() && !arrange(rig)) return;

        HayateBlockEntity[] turbines = HayateClient.loaded();
        if (turbines.length == 0) return;

        Vec3 camera = state.pos;
        float partial = context.levelState().worldPartialTicks;
        double viewDistance = viewDistance(minecraft.options.renderDistance().get());
        // Projection times view rotation only, with no translation, because the positions tested
        // against it are already relative to the camera.
        VIEW_PROJECTION.set(state.projectionMatrix).mul(state.viewRotationMatrix);
        float p00 = state.projectionMatrix.m00();
        float p11 = state.projectionMatrix.m11();

        // Keep the nearest visible turbines, up to MAX_TURBINES.
        int chosen = 0;
        for (int i = 0; i < turbines.length; i++) {
            HayateBlockEntity turbine = turbines[i];
            if (turbine.isRemoved() || turbine.getLevel() != level) continue;
            BlockPos base = turbine.getBlockPos();
            double cx = base.getX() + 0.5 - camera.x;
            double cz = base.getZ() + 0.5 - camera.z;
            double hy = turbine.hubY() - camera.y;
            // Measured to the hub height, while the cull sphere below is centred a fixed height
            // above the base.
            double distance = Math.sqrt(cx * cx + hy * hy + cz * cz);
            if (distance > viewDistance) continue;
            if (!WindCull.sphereVisible(VIEW_PROJECTION, p00, p11, cx,
                    base.getY() + SPHERE_CENTRE_Y - camera.y, cz, SPHERE_RADIUS)) continue;
            // chosen takes the returned count. Slots 0 to chosen-1 are then filled from ORDER and
            // DISTANCES.
            chosen = WindCull.insertNearest(ORDER, DISTANCES, chosen, MAX_TURBINES, i, distance);
        }

        for (int k = 0; k < chosen; k++) {
            HayateBlockEntity turbine = turbines[ORDER[k]];
            BlockPos base = turbine.getBlockPos();
            WindRotor rotor = turbine.rotor();
            int lod = WindCull.lod(DISTANCES[k]);
            // The three angles are interpolated between ticks with the partial tick.
            QUADS[k] = build(rig, k, base, camera, yawDegrees(rotor, partial), pitchDegrees(rotor, partial),
                    rotorDegrees(rotor, partial), lod);
            LODS[k] = lod;
            // Light is sampled at one fixed cell above the base and used for the whole turbine.
            CELL.set(base.getX(), base.getY() + 33, base.getZ());
            LIGHTS[k] = LightCoordsUtil.getLightCoords(level, CELL);
        }
        drawn = chosen;
        if (chosen <= 0) return;

        if (!loggedFirstDraw) {
            loggedFirstDraw = true;
            OukaMod.LOGGER.info("OUKA hayate: first draw, {} turbine(s) submitted", chosen);
        }
        // Set only once at least one slot has been built, so the emitters never see a rig with no
        // filled slots.
        drawRig = rig;
        glowColour = pulseColour(level, partial);
        // Both render types are created together on first use, so glowType is non-null whenever
        // baseType is.
        if (baseType == null) {
            baseType = RenderTypes.entityCutout(HayateRigs.TEXTURE);
            glowType = RenderTypes.entityCutout(HayateRigs.GLOW);
        }
        context.submitNodeCollector().submitCustomGeometry(context.poseStack(), baseType, BASE_EMITTER);
        // The glow goes in under GLOW_ORDER, separate from the base submission.
        context.submitNodeCollector().order(GLOW_ORDER)
                .submitCustomGeometry(context.poseStack(), glowType, GLOW_EMITTER);
    }

    /** Grey glow tint pulsing between PULSE_LOW and PULSE_HIGH over PULSE_TICKS. */
    static int pulseColour(ClientLevel level, float partial) {
        // t covers one full sine period every PULSE_TICKS (80) ticks.
        double t = ((double) level.getGameTime() + partial) / PULSE_TICKS * Math.PI * 2.0;
        // sin = -1 gives k = 0.86 and a grey of round(219.3) = 219; sin = 1 gives k = 1.0 and 255.
        float k = PULSE_LOW + (PULSE_HIGH - PULSE_LOW) * (float) (0.5 + 0.5 * Math.sin(t));
        int g = Math.round(Mth.clamp(k, 0.0f, 1.0f) * 255.0f);
        // Opaque alpha with equal red, green and blue, so the tint is grey.
        return 0xff000000 | g << 16 | g << 8 | g;
    }

    private static boolean arrange(HayateRigs.Rig rig) {
        // Checks the vertex and bone counts against the strides resize set; the quad count is not
        // compared.
        if (vertexStride == rig.model.vertexCount() && boneStride == rig.model.boneCount()) {
            arraysGeneration = HayateRigs.generation();
            return true;
        }
        return false;
    }

    static void emit(PoseStack.Pose pose, VertexConsumer consumer) {
        HayateRigs.Rig rig = drawRig;
        if (rig == null) return;
        for (int k = 0; k < drawn; k++) {
            OkeImmediate.emit(pose, consumer, rig.model, visible, k * boneStride, positions, k * vertexStride * 3,
                    normals, k * quadStride * 3, LIGHTS[k]);
        }
    }

    static void emitGlow(PoseStack.Pose pose, VertexConsumer consumer) {
        HayateRigs.Rig rig = drawRig;
        if (rig == null) return;
        RigModel model = rig.model;
        for (int k = 0; k < drawn; k++) {
            int posOff = k * vertexStride * 3;
            for (int bone = 0; bone < boneStride; bone++) {
                // Uses the same slot offsets as emit, so both draws cover the same visible quads.
                if (!visible[k * boneStride + bone]) continue;
                int first = model.boneFirstQuad(bone);
                int last = first + model.boneQuadCount(bone);
                for (int q = first; q < last; q++) {
                    for (int corner = 0; corner < 4; corner++) {
                        int v = q * 4 + corner;
                        int p = posOff + v * 3;
                        // Uses a fixed light value and an upward normal instead of the slot's
                        // sampled LIGHTS[k].
                        consumer.addVertex(pose, positions[p], positions[p + 1], positions[p + 2])
                                .setColor(glowColour).setUv(model.vertexUv(v, 0), model.vertexUv(v, 1))
                                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                                .setNormal(pose, 0.0f, 1.0f, 0.0f);
                    }
                }
            }
        }
    }

    public static int drawnCount() {
        return drawn;
    }

    public static int lastLod(int slot) {
        // Returns -1 for any slot not filled in the last collect.
        return slot >= 0 && slot < drawn ? LODS[slot] : -1;
    }

    public static int lastQuads(int slot) {
        return slot >= 0 && slot < drawn ? QUADS[slot] : -1;
    }

    static float rotorDegrees(WindRotor rotor, float partialTick) {
        // Steps back from the current phase by the unfinished part of the tick. For example, phase
        // 100, step 10 and partial 0.25 give 100 - 7.5 = 92.5.
        return (float) (rotor.phase - rotor.phaseStep * (1.0 - partialTick));
    }

    static float yawDegrees(WindRotor rotor, float partialTick) {
        return (float) (rotor.yaw - rotor.yawStep * (1.0 - partialTick));
    }

    static float pitchDegrees(WindRotor rotor, float partialTick) {
        return (float) (rotor.pitch - rotor.pitchStep * (1.0 - partialTick));
    }
}
