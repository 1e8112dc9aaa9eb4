/*
 * Gathers the wind turbines the camera can see once per frame, poses and skins one shared rig for
 * each on the CPU, and draws them all as one custom-geometry batch. collect is the entry point: it
 * culls by distance and by a bounding sphere against the frustum, keeps up to 48 nearest, and
 * calls build (pose, then frame, then skin) to fill slot k of the static arrays. Those arrays are
 * shared state sized by resize from the rig's vertex, quad and bone counts, and collect draws
 * nothing until arrange has matched those sizes to the current rig generation. emit runs later in
 * the frame and replays the slots that collect left in drawn, drawRig and the arrays.
 */
package com.ralvivio.v1.client.wind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.firearm.OkeImmediate;
import com.ralvivio.v1.industry.wind.WindGeometry;
import com.ralvivio.v1.industry.wind.WindRotor;
import com.ralvivio.v1.industry.wind.WindTurbineBlockEntity;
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
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class WindTurbineDraw {

    /**
     * Per-slot bone matrices as composed in rig space, before the camera-relative frame is
     * applied, 12 floats per bone, so slot k starts at k * boneStride * 12.
     */
    static float[] BONES = new float[0];
    /**
     * Packed light per slot, sampled in collect and passed to each emitted slot.
     */
    static final int[] LIGHTS = new int[48];

    /**
     * 48 is the batch cap; ORDER holds WindClient slot indices sorted nearest first, with
     * DISTANCES as their matching distances.
     */
    private static final int[] ORDER = new int[48];
    private static final double[] DISTANCES = new double[48];
    private static final int[] LODS = new int[48];
    private static final int[] QUADS = new int[48];
    /**
     * 3x4 row-major transform, with the translation in elements 3, 7 and 11.
     */
    private static final float[] FRAME = new float[12];
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static final BlockPos.MutableBlockPos CELL = new BlockPos.MutableBlockPos();
    private static final SubmitNodeCollector.CustomGeometryRenderer EMITTER = WindTurbineDraw::emit;

    /**
     * Slot-major buffers: slot k's positions start at k * vertexStride * 3, its normals at k *
     * quadStride * 3, and its visibility flags at k * boneStride.
     */
    private static float[] positions = new float[0];
    private static float[] normals = new float[0];
    private static boolean[] visible = new boolean[0];
    private static int vertexStride;
    private static int quadStride;
    private static int boneStride;

    /**
     * Starting at -1 makes the first collect call arrange.
     */
    private static int arraysGeneration = -1;
    private static WindRigs.@Nullable Rig drawRig;
    private static @Nullable RenderType type;
    private static int drawn;

    private WindTurbineDraw() {
    }

    static void resize(WindRigs.@Nullable Rig provider) {
        // Clearing drawn and drawRig first means emit draws nothing from arrays that are being
        // replaced.
        drawn = 0;
        drawRig = null;
        if (provider == null) {
            vertexStride = 0;
            quadStride = 0;
            boneStride = 0;
            positions = new float[0];
            normals = new float[0];
            visible = new boolean[0];
            BONES = new float[0];
            return;
        }
        RigModel model = provider.model;
        vertexStride = model.vertexCount();
        quadStride = model.quadCount();
        boneStride = model.boneCount();
        positions = new float[48 * vertexStride * 3];
        normals = new float[48 * quadStride * 3];
        visible = new boolean[48 * boneStride];
        BONES = new float[48 * boneStride * 12];
    }

    static float rotorDegrees(WindRotor rotor, float partialTick) {
        // Steps back from the current tick value to interpolate. For example, phase 90, phaseStep
        // 12 and partialTick 0.25 give 90 - 12 * 0.75 = 81, while partialTick 1 returns phase
        // unchanged.
        return (float) (rotor.phase - rotor.phaseStep * (1.0D - partialTick));
    }

    static float yawDegrees(WindRotor rotor, float partialTick) {
        return (float) (rotor.yaw - rotor.yawStep * (1.0D - partialTick));
    }

    static float pitchDegrees(WindRotor rotor, float partialTick) {
        return (float) (rotor.pitch - rotor.pitchStep * (1.0D - partialTick));
    }

    static void pose(WindRigs.Rig provider, float yaw, float pitch, float rotor, int lod) {
        RigPose pose = provider.pose;

        // The reset comes first so that rotations and hidden bones from the previously posed
        // turbine do not carry over into this one.
        pose.reset();
        pose.setRotY(provider.nacelle, (float) WindGeometry.nacelleDegrees(yaw));
        pose.setRotZ(provider.rotor, (float) WindGeometry.rotorDegrees(rotor));

        float bladeY = (float) WindGeometry.bladeDegrees(pitch);
        for (int k = 0; k < 3; k++) {
            pose.setRotY(provider.blade[k], bladeY);
        }

        // The LOD levels add up: lod 1 hides the near bones, and lod 2 or higher hides both the
        // near and the mid bones.
        if (lod >= 1) {
            int[] near = provider.nearBones;
            for (int i = 0; i < near.length; i++) {
                pose.hide(near[i], true);
            }
        }
        if (lod >= 2) {
            int[] mid = provider.midBones;
            for (int i = 0; i < mid.length; i++) {
                pose.hide(mid[i], true);
            }
        }

        // composed belongs to the rig and is overwritten for each turbine, so build copies it out
        // before posing the next one.
        provider.model.compose(pose, provider.composed, 0);
    }

    static void frame(BlockPos base, Vec3 camera) {
        RigMath.identity(FRAME, 0);
        // Places the model at the block centre in x and z and at the block's floor in y, relative
        // to the camera.
        FRAME[3] = (float) (base.getX() + 0.5D - camera.x);
        FRAME[7] = (float) (base.getY() - camera.y);
        FRAME[11] = (float) (base.getZ() + 0.5D - camera.z);
    }

    static float[] lastFrame() {
        return FRAME;
    }

    static int skin(
        RigModel model,
        float[] bones,
        boolean[] visible,
        int visibleOff,
        float[] positions,
        int posOff,
        float[] normals,
        int nrmOff
    ) {
        // Writes output only for visible bones. Each bone owns a contiguous range of quads, and
        // each quad owns vertices q*4 to q*4+3. Entries for hidden bones are left untouched, and
        // the result is the number of quads written.
        int count = model.boneCount();
        int quads = 0;
        for (int bone = 0; bone < count; bone++) {
            if (!visible[visibleOff + bone]) {
                continue;
            }
            int m = bone * 12;
            int first = model.boneFirstQuad(bone);
            int last = first + model.boneQuadCount(bone);
            for (int q = first; q < last; q++) {
                for (int k = 0; k < 4; k++) {
                    int v = q * 4 + k;
                    RigMath.transformPoint(
                        bones, m,
                        model.vertexPosition(v, 0),
                        model.vertexPosition(v, 1),
                        model.vertexPosition(v, 2),
                        positions, posOff + v * 3
                    );
                }

                float nx = model.quadNormal(q, 0);
                float ny = model.quadNormal(q, 1);
                float nz = model.quadNormal(q, 2);
                // The normal goes through the 3x3 rotation part only, skipping the translation at
                // offsets 3, 7 and 11. It is then renormalised, and the model's original normal is
                // kept when the result is near zero length.
                float x = bones[m] * nx + bones[m + 1] * ny + bones[m + 2] * nz;
                float y = bones[m + 4] * nx + bones[m + 5] * ny + bones[m + 6] * nz;
                float z = bones[m + 8] * nx + bones[m + 9] * ny + bones[m + 10] * nz;
                double length = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
                int o = nrmOff + q * 3;
                if (length > 1.0E-12D) {
                    normals[o] = (float) (x / length);
                    normals[o + 1] = (float) (y / length);
                    normals[o + 2] = (float) (z / length);
                } else {
                    normals[o] = nx;
                    normals[o + 1] = ny;
                    normals[o + 2] = nz;
                }
                quads++;
            }
        }
        return quads;
    }

    static int build(
        WindRigs.Rig provider,
        int k,
        BlockPos base,
        Vec3 camera,
        float yaw,
        float pitch,
        float rotor,
        int lod
    ) {
        pose(provider, yaw, pitch, rotor, lod);
        frame(base, camera);

        int bones = boneStride * 12;
        // Saves the rig-space matrices into BONES before scratch receives their camera-relative
        // product with FRAME.
        System.arraycopy(provider.composed, 0, BONES, k * bones, bones);
        for (int bone = 0; bone < boneStride; bone++) {
            int at = bone * 12;
            RigMath.multiply(FRAME, 0, provider.composed, at, provider.scratch, at);
        }

        OkeImmediate.captureVisibility(provider.pose, visible, k * boneStride);
        return skin(
            provider.model,
            provider.scratch, visible, k * boneStride,
            positions, k * vertexStride * 3,
            normals, k * quadStride * 3
        );
    }

    /// 聚集“会被看到”的涡机,每架摆一次,整帧的合批都从这里来
    public static void collect(LevelRenderContext context) {
        // drawn is reset before any early return, so that emit, lastLod and lastQuads report
        // nothing for a frame that was skipped.
        drawn = 0;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        WindRigs.Rig provider = WindRigs.rig();
        CameraRenderState state = context.levelState().cameraRenderState;
        if (level == null || provider == null || state == null
                || state.projectionMatrix == null || state.viewRotationMatrix == null) {
            return;
        }
        // arrange runs only after the rig generation changes, and if it fails the whole frame is
        // skipped.
        if (arraysGeneration != WindRigs.generation() && !arrange(provider)) {
            return;
        }
        int total = WindClient.size();
        if (total == 0) {
            return;
        }

        Vec3 camera = state.pos;
        float partial = context.levelState().worldPartialTicks;
        double viewDistance = WindCull.viewDistance(minecraft.options.renderDistance().get());

        VIEW_PROJECTION.set(state.projectionMatrix).mul(state.viewRotationMatrix);
        float p00 = state.projectionMatrix.m00();
        float p11 = state.projectionMatrix.m11();
        int chosen = 0;
        for (int i = 0; i < total; i++) {
            WindTurbineBlockEntity turbine = WindClient.slot(i).turbine;
            if (turbine.isRemoved() || turbine.getLevel() != level) {
                continue;
            }
            BlockPos base = turbine.getBlockPos();
            double cx = base.getX() + 0.5D - camera.x;
            double cz = base.getZ() + 0.5D - camera.z;
            double hy = turbine.hubY() - camera.y;
            // The distance is measured to the hub height rather than the base, and this same value
            // decides both the ranking and the LOD.
            double distance = Math.sqrt(cx * cx + hy * hy + cz * cz);
            if (distance > viewDistance) {
                continue;
            }
            // Tests a bounding sphere centred 17.5 blocks above the base with a radius of 21.
            if (!WindCull.sphereVisible(
                VIEW_PROJECTION, p00, p11,
                cx, base.getY() + 17.5D - camera.y, cz,
                21.0D
            )) {
                continue;
            }
            // Returns the new count, which stays at or below 48, so more distant turbines drop out
            // once the batch is full.
            chosen = WindCull.insertNearest(ORDER, DISTANCES, chosen, 48, i, distance);
        }

        // k follows the sorted order, so slot 0 is the nearest turbine.
        for (int k = 0; k < chosen; k++) {
            WindTurbineBlockEntity turbine = WindClient.slot(ORDER[k]).turbine;
            BlockPos base = turbine.getBlockPos();
            WindRotor rotor = turbine.rotor();
            int lod = WindCull.lod(DISTANCES[k]);
            QUADS[k] = build(
                provider, k, base, camera,
                yawDegrees(rotor, partial), pitchDegrees(rotor, partial),
                rotorDegrees(rotor, partial), lod
            );
            LODS[k] = lod;
            // Light is sampled 24 blocks above the base, not at the base block.
            CELL.set(base.getX(), base.getY() + 24, base.getZ());
            LIGHTS[k] = LightCoordsUtil.getLightCoords(level, CELL);
        }
        drawn = chosen;

        if (chosen > 0) {
            drawRig = provider;
            if (type == null) {
                // Created lazily once and then reused for every later frame.
                type = RenderTypes.entityCutout(WindRigs.TEXTURE);
            }
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(), type, EMITTER);
        }
    }

    private static boolean arrange(WindRigs.Rig provider) {
        // Accepts only when the buffers were sized for the same vertex and bone counts. The quad
        // count is not compared.
        if (vertexStride == provider.model.vertexCount() && boneStride == provider.model.boneCount()) {
            arraysGeneration = WindRigs.generation();
            return true;
        }
        return false;
    }

    static void emit(PoseStack.Pose pose, VertexConsumer consumer) {
        // Uses the rig that collect recorded, so emit stays consistent with the slots that collect
        // filled.
        WindRigs.Rig provider = drawRig;
        if (provider == null) {
            return;
        }
        for (int k = 0; k < drawn; k++) {
            OkeImmediate.emit(
                pose, consumer, provider.model,
                visible, k * boneStride,
                positions, k * vertexStride * 3,
                normals, k * quadStride * 3,
                LIGHTS[k]
            );
        }
    }

    public static int drawnCount() {
        return drawn;
    }

    public static int lastLod(int slot) {
        // Returns -1 for any slot outside the range drawn in the last collect.
        return slot >= 0 && slot < drawn ? LODS[slot] : -1;
    }

    public static int lastQuads(int slot) {
        return slot >= 0 && slot < drawn ? QUADS[slot] : -1;
    }
}
