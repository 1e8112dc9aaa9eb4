package com.ralvivio.v1.client.maglev;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.firearm.OkeImmediate;
import com.ralvivio.v1.client.wind.WindCull;
import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.car.RyuseiCarEntity;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.motion.PlanTime;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Draws the nearest visible cars of the loaded world. Each car is skinned into its own slot of
 * shared buffers and emitted in two passes: exterior bones under the light at the car, interior
 * bones (everything below the "interior" bone) under that light raised to at least
 * {@link #CABIN_LIGHT}. Every bone is emitted in exactly one of the two passes, or not at all.
 *
 * Culling is a sphere test around the car centre; anything that passes is drawn whole.
 */
public final class RyuseiDraw {
    /**
     * Number of car slots in every shared buffer; collect keeps at most this many of the nearest
     * passing cars.
     */
    public static final int MAX_CARS = 16;

    /** Cars farther than this are not drawn. */
    public static final double MAX_DISTANCE = 256.0;

    /** Past LOD_NEAR the near_ bones are hidden, past LOD_MID the mid_ bones as well. */
    public static final double LOD_NEAR = 24.0;
    /**
     * Each LOD level only ever adds hidden bones: a car past LOD_MID has both near_ and mid_ bones
     * hidden.
     */
    public static final double LOD_MID = 64.0;
    /**
     * Radius of the cull sphere around the point 2 blocks above the pose origin; anything inside
     * the frustum by this margin is drawn whole.
     */
    public static final double SPHERE_RADIUS = 14.0;

    /** Minimum block light for the interior pass. */
    public static final int CABIN_LIGHT = 12;

    /** 3x4 frame matrix per car. */
    private static final int FRAME_FLOATS = 12;

    /**
     * Per-slot scratch filled in distance order; only entries below drawn are meaningful after
     * collect.
     */
    private static final int[] ORDER = new int[MAX_CARS];
    private static final double[] DISTANCES = new double[MAX_CARS];
    private static final int[] KINDS = new int[MAX_CARS];
    private static final int[] QUADS = new int[MAX_CARS];
    /** The two light levels of each car, read once at collect time so both passes agree. */
    private static final int[] OUTER_LIGHT = new int[MAX_CARS];
    private static final int[] INNER_LIGHT = new int[MAX_CARS];
    /**
     * Frames stored per slot for the diagnostics; slot n occupies floats n*12 to n*12+11.
     */
    private static final float[] FRAMES = new float[MAX_CARS * FRAME_FLOATS];
    /**
     * Shared by collect and build: build's skinning reads the frame that collect wrote just before
     * calling it.
     */
    private static final float[] FRAME = new float[FRAME_FLOATS];
    private static final CarPose BLEND = new CarPose();

    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    /** Cell the car's light is sampled at: the car's centre point, not the model origin. */
    private static final BlockPos.MutableBlockPos CELL = new BlockPos.MutableBlockPos();

    /**
     * One emitter per car kind with the kind baked in, so each submit draws only the cars of its
     * kind. The length must cover every kind index, or cars of higher kinds are never submitted.
     */
    private static final SubmitNodeCollector.CustomGeometryRenderer[] EMITTERS = {
            (pose, vc) -> emit(pose, vc, 0), (pose, vc) -> emit(pose, vc, 1),
            (pose, vc) -> emit(pose, vc, 2), (pose, vc) -> emit(pose, vc, 3),
    };

    /**
     * Render types are created lazily on first use per kind and then kept.
     */
    private static final @Nullable RenderType[] TYPES = new RenderType[EMITTERS.length];

    private static float[] positions = new float[0];
    private static float[] normals = new float[0];
    private static boolean[] outer = new boolean[0];
    private static boolean[] inner = new boolean[0];
    /** Slot strides: the maximum over all loaded kinds, so one set of buffers serves every model. */
    private static int vertexStride;
    private static int quadStride;
    private static int boneStride;
    private static int drawn;

    private RyuseiDraw() {
    }

    /** Rig (re)load only. */
    static void resize() {
        // Slots filled before the reload used the old strides and must not be emitted with the new
        // ones.
        drawn = 0;
        int vertices = 0;
        int quads = 0;
        int bones = 0;
        for (int k = 0; k < RyuseiRigs.kinds(); k++) {
            RyuseiRigs.Rig rig = RyuseiRigs.rig(k);
            if (rig != null) {
                vertices = Math.max(vertices, rig.model.vertexCount());
                quads = Math.max(quads, rig.model.quadCount());
                bones = Math.max(bones, rig.model.boneCount());
            }
        }
        // Slot n's vertices start at n*vertexStride*3 in positions. For example, with a largest
        // model of 5000 vertices, slot 2 starts at float 30000.
        vertexStride = vertices;
        quadStride = quads;
        boneStride = bones;
        // Sized for all MAX_CARS slots at once, so collect never allocates per frame. With no
        // loaded rig every stride stays 0 and collect returns early.
        positions = new float[MAX_CARS * vertices * 3];
        normals = new float[MAX_CARS * quads * 3];
        outer = new boolean[MAX_CARS * bones];
        inner = new boolean[MAX_CARS * bones];
    }

    /** Partial tick used to blend between a car's previous and current pose. */
    static float drawBlend(float partialTick) {
        return partialTick;
    }

    /** Fill {@code out} with a car's 3x4 frame, translated relative to the camera. */
    static void frame(CarPose pose, double camX, double camY, double camZ, float[] out) {
        out[0] = (float) pose.xx;
        out[1] = (float) pose.yx;
        out[2] = (float) pose.zx;
        out[3] = (float) (pose.ox - camX);
        out[4] = (float) pose.xy;
        out[5] = (float) pose.yy;
        out[6] = (float) pose.zy;
        out[7] = (float) (pose.oy - camY);
        out[8] = (float) pose.xz;
        out[9] = (float) pose.yz;
        out[10] = (float) pose.zz;
        out[11] = (float) (pose.oz - camZ);
    }

    /** Picks the nearest visible cars, builds their geometry and submits one draw per car kind. */
    public static void collect(LevelRenderContext context) {
        drawn = 0;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        CameraRenderState state = context.levelState().cameraRenderState;
        if (level == null || state == null || state.projectionMatrix == null
                || state.viewRotationMatrix == null || vertexStride == 0) {
            return;
        }
        int hosts = AboardRegistry.hostCount(level);
        if (hosts == 0) {
            return;
        }

        Vec3 camera = state.pos;
        float partial = drawBlend(context.levelState().worldPartialTicks);
        VIEW_PROJECTION.set(state.projectionMatrix).mul(state.viewRotationMatrix);
        float projection00 = state.projectionMatrix.m00();
        float projection11 = state.projectionMatrix.m11();

        int chosen = 0;
        for (int i = 0; i < hosts; i++) {
            Entity host = AboardRegistry.hostAt(level, i);
            if (!(host instanceof RyuseiCarEntity car) || car.isRemoved() || car.consist() == 0) {
                continue;
            }
            // Pose is blended first to test distance and culling; it is blended again in the
            // second loop because BLEND is shared and overwritten per host.
            BLEND.lerp(car.framePosePrevious(), car.framePose(), partial);
            // The offset (0, 2, 0) in car space is the sample centre; the light cell below uses
            // the same point, so culling and lighting agree.
            double x = BLEND.worldX(0.0, 2.0, 0.0) - camera.x;
            double y = BLEND.worldY(0.0, 2.0, 0.0) - camera.y;
            double z = BLEND.worldZ(0.0, 2.0, 0.0) - camera.z;
            double distance = Math.sqrt(x * x + y * y + z * z);
            if (distance > MAX_DISTANCE) {
                continue;
            }
            if (!WindCull.sphereVisible(VIEW_PROJECTION, projection00, projection11, x, y, z, SPHERE_RADIUS)) {
                continue;
            }
            // Keeps ORDER and DISTANCES sorted nearest first, capped at MAX_CARS; chosen is the
            // number kept so far.
            chosen = WindCull.insertNearest(ORDER, DISTANCES, chosen, MAX_CARS, i, distance);
        }

        // One plan time for every car this frame, so door motion stays consistent across cars.
        long now = PlanTime.of(level);
        int count = 0;
        for (int k = 0; k < chosen; k++) {
            RyuseiCarEntity car = (RyuseiCarEntity) AboardRegistry.hostAt(level, ORDER[k]);
            int kind = car.kind().ordinal();
            RyuseiRigs.Rig rig = RyuseiRigs.rig(kind);
            // A car with no rig, or a rig larger than the strides from the last resize, is dropped
            // without taking a slot, so count can end below chosen.
            if (rig == null || rig.model.vertexCount() > vertexStride || rig.model.boneCount() > boneStride) {
                // No loaded rig for this kind, or it does not fit the slot strides.
                continue;
            }
            BLEND.lerp(car.framePosePrevious(), car.framePose(), partial);
            frame(BLEND, camera.x, camera.y, camera.z, FRAME);
            // Stored per slot only for lastFrame; skinning reads FRAME directly.
            System.arraycopy(FRAME, 0, FRAMES, count * FRAME_FLOATS, FRAME_FLOATS);
            KINDS[count] = kind;
            QUADS[count] = build(rig, count, car.frameId(), car.doors(), car.doorsSince(), now,
                    partial, DISTANCES[k]);
            CELL.set(Mth.floor(BLEND.worldX(0.0, 2.0, 0.0)),
                    Mth.floor(BLEND.worldY(0.0, 2.0, 0.0)),
                    Mth.floor(BLEND.worldZ(0.0, 2.0, 0.0)));
            int light = LightCoordsUtil.getLightCoords(level, CELL);
            OUTER_LIGHT[count] = light;
            // Raises only the block light to at least CABIN_LIGHT; sky light is kept from the
            // sampled value by max.
            INNER_LIGHT[count] = LightCoordsUtil.max(light, LightCoordsUtil.pack(CABIN_LIGHT, 0));
            count++;
        }
        // Set only after every slot is filled; emit and the diagnostics read slots below drawn.
        drawn = count;

        // One submit per car kind in use.
        for (int kind = 0; kind < EMITTERS.length; kind++) {
            boolean any = false;
            for (int k = 0; k < count; k++) {
                any |= KINDS[k] == kind;
            }
            if (!any) {
                continue;
            }
            if (TYPES[kind] == null) {
                // Texture lookup depends on the kind index, so this must stay within the range of
                // RyuseiRigs.texture.
                TYPES[kind] = RenderTypes.entityCutout(RyuseiRigs.texture(kind));
            }
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(), TYPES[kind],
                    EMITTERS[kind]);
        }
    }

    /** Poses and skins one car into its slot; returns the number of visible quads. */
    static int build(RyuseiRigs.Rig rig, int slot, int frameId, int doors, long doorsSince,
            long now, float partial, double distance) {
        RigPose pose = rig.pose;
        // The rig's pose is shared by every car of this kind, so it is reset before each car, or
        // the previous car's doors and hidden bones would carry over.
        pose.reset();
        DoorMotion.apply(rig, pose, frameId, doors, doorsSince, now, partial);
        if (distance > LOD_NEAR) {
            int[] near = rig.nearBones;
            for (int i = 0; i < near.length; i++) {
                pose.hide(near[i], true);
            }
        }
        if (distance > LOD_MID) {
            int[] mid = rig.midBones;
            for (int i = 0; i < mid.length; i++) {
                pose.hide(mid[i], true);
            }
        }

        RigModel model = rig.model;
        // Composes into the rig's shared buffer; the result is used right away and not kept
        // between cars.
        model.compose(pose, rig.composed, 0);
        OkeImmediate.skin(model, rig.composed, FRAME, rig.scratch, positions,
                slot * vertexStride * 3, normals, slot * quadStride * 3);

        int bones = model.boneCount();
        int quads = 0;
        int at = slot * boneStride;
        for (int bone = 0; bone < bones; bone++) {
            boolean visible = pose.isVisible(bone);
            // Exactly one of the two flags can be set for a visible bone, so no bone is drawn in
            // both passes.
            outer[at + bone] = visible && !rig.interior[bone];
            inner[at + bone] = visible && rig.interior[bone];
            if (visible) {
                quads += model.boneQuadCount(bone);
            }
        }
        // Clears the tail of the slot when this model has fewer bones than the stride, so stale
        // flags from a larger model in the same slot are not emitted.
        for (int bone = bones; bone < boneStride; bone++) {
            outer[at + bone] = false;
            inner[at + bone] = false;
        }
        return quads;
    }

    /**
     * Runs when the submitted geometry is drawn, reading the slots that collect filled; the first
     * call draws all exterior faces of a car, the second its interior at cabin light.
     */
    private static void emit(PoseStack.Pose pose, VertexConsumer vc, int kind) {
        RyuseiRigs.Rig rig = RyuseiRigs.rig(kind);
        if (rig == null) {
            return;
        }
        for (int k = 0; k < drawn; k++) {
            if (KINDS[k] != kind) {
                continue;
            }
            OkeImmediate.emit(pose, vc, rig.model, outer, k * boneStride,
                    positions, k * vertexStride * 3, normals, k * quadStride * 3, OUTER_LIGHT[k]);
            OkeImmediate.emit(pose, vc, rig.model, inner, k * boneStride,
                    positions, k * vertexStride * 3, normals, k * quadStride * 3, INNER_LIGHT[k]);
        }
    }

    // --- Diagnostics --------------------------------------------------------

    public static int drawnCount() {
        return drawn;
    }

    /**
     * Returns false and leaves out untouched for a slot outside the last drawn frame.
     */
    public static boolean lastFrame(int slot, float[] out) {
        if (slot < 0 || slot >= drawn) {
            return false;
        }
        System.arraycopy(FRAMES, slot * FRAME_FLOATS, out, 0, FRAME_FLOATS);
        return true;
    }

    public static int lastKind(int slot) {
        return slot >= 0 && slot < drawn ? KINDS[slot] : -1;
    }

    /** Quads emitted for this car, interior included. */
    public static int lastQuads(int slot) {
        return slot >= 0 && slot < drawn ? QUADS[slot] : -1;
    }
}
