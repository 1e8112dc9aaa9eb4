package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.gear.ThermalDemolitionLaser;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * The thermal laser's beam: while in use, a warm ribbon runs from the hand to the aimed block,
 * and a heat ring grows on the aimed face.
 */
public final class LaserBeam {
    private LaserBeam() {}

    /** Width of the soft outer halo, then the bright white core. */
    static final float HALO_WIDTH = 0.160F;
    static final float CORE_WIDTH = 0.035F;

    /** Warm orange halo and white core. */
    static final int HALO_RGB = 0xFF7A2E;
    static final int CORE_RGB = 0xFFFFFF;

    /** Band width and largest radius of the heat ring. */
    static final float RING_WIDTH = 0.060F;
    static final float RING_MAX = 0.460F;
    static final int RING_SEGMENTS = 24;

    /** Heating start per player, keyed by player id. */
    private static final Map<Integer, ThermalDemolitionLaser.Heating> HEATING = new HashMap<>();

    public static void init() {
        LevelRenderEvents.COLLECT_SUBMITS.register(LaserBeam::submit);
    }

    /**
     * Track how long {@code player} has aimed at the same machine base and return the heating
     * progress {@code [0, 1]}, reaching 1 after 20 ticks. {@code -1} means no machine base is
     * aimed at, which also forgets the player's heating.
     */
    public static float progress(ClientLevel level, Player player, BlockHitResult hit, float partialTick) {
        // No hit and a hit that is not on a machine base are handled alike: heating resets.
        BlockPos base = hit == null ? null : ThermalDemolitionLaser.machineBase(level, hit.getBlockPos());
        if (base == null) {
            HEATING.remove(player.getId());
            return -1F;
        }
        long now = level.getGameTime();
        ThermalDemolitionLaser.Heating heating = HEATING.get(player.getId());
        // Aiming at a different base restarts the timer from the current tick.
        if (heating == null || !heating.base().equals(base)) {
            heating = new ThermalDemolitionLaser.Heating(base, now);
            HEATING.put(player.getId(), heating);
        }
        // Elapsed ticks over 20: 10 ticks plus a partial 0.5 gives 0.525; values past one second
        // clamp to 1.
        return Math.clamp((now - heating.since() + partialTick) / 20.0F, 0F, 1F);
    }

    static void submit(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Camera camera = minecraft.gameRenderer.mainCamera();
        Vec3 cam = camera.position();
        for (Player player : level.players()) {
            // Players who stop using the laser lose their heating, so the next use starts cold.
            if (!player.isUsingItem() || !player.getUseItem().is(OukaItems.THERMAL_DEMOLITION_LASER)) {
                HEATING.remove(player.getId());
                continue;
            }
            BlockHitResult hit = ThermalDemolitionLaser.aim(level, player, partialTick);
            Vec3 from = hand(minecraft, camera, player, partialTick);
            Vec3 to = hit != null ? Vec3.atCenterOf(hit.getBlockPos())
                    : player.getEyePosition(partialTick).add(player.getViewVector(partialTick).scale(8.0));
            float heat = progress(level, player, hit, partialTick);

            PoseStack pose = context.poseStack();
            pose.pushPose();
            // Geometry is built in world coordinates; this shift puts it relative to the camera.
            pose.translate(-cam.x, -cam.y, -cam.z);
            Vec3 eye = cam;
            // Translucent halo under an opaque white core, then the heat ring on the aimed face.
            context.submitNodeCollector().submitCustomGeometry(pose, OukaRenderTypes.TESLA_ARC, (p, c) -> {
                // The top byte 0xB0 gives the halo partial opacity; the core that follows is fully
                // opaque.
                ribbon(p, c, from, to, eye, HALO_WIDTH, (0xB0 << 24) | HALO_RGB);
                ribbon(p, c, from, to, eye, CORE_WIDTH, 0xFFFFFFFF);
                // The ring is only drawn on a machine base, since progress returns -1 otherwise.
                if (hit != null && heat >= 0F) {
                    ring(p, c, hit.getBlockPos(), hit.getDirection(), heat);
                }
            });
            pose.popPose();
        }
    }

    /**
     * Where the beam leaves, on the side of the hand using the item: camera-relative in first
     * person, body-relative otherwise.
     */
    static Vec3 hand(Minecraft minecraft, Camera camera, Player player, float partialTick) {
        // right when the using hand is on the player's right side
        boolean right = (player.getMainArm() == HumanoidArm.RIGHT) == (player.getUsedItemHand() == InteractionHand.MAIN_HAND);
        float side = right ? 1F : -1F;
        // Only the local player in first person uses the camera frame; everyone else, and the
        // local player in third person, use the body frame.
        if (player == minecraft.player && !camera.isDetached()) {
            // first person: in front of the eye, just below, out to the firing hand
            Vector3fc f = camera.forwardVector();
            Vector3fc u = camera.upVector();
            Vector3fc l = camera.leftVector();
            return camera.position().add(f.x() * 0.62, f.y() * 0.62, f.z() * 0.62)
                    .add(u.x() * -0.24, u.y() * -0.24, u.z() * -0.24)
                    .add(l.x() * -0.30 * side, l.y() * -0.30 * side, l.z() * -0.30 * side);
        }
        double yaw = Math.toRadians(Mth.lerp(partialTick, player.yBodyRotO, player.yBodyRot));
        double s = Math.sin(yaw);
        double c = Math.cos(yaw);
        // offsets follow the player's scale
        double scale = player.getScale();
        Vec3 base = player.getPosition(partialTick).add(0, (player.isCrouching() ? 1.05 : 1.30) * scale, 0);
        // First term goes out sideways from body yaw, second goes 0.42 forward; both scale with
        // the player.
        return base.add(-c * 0.36 * side * scale, 0.0, -s * 0.36 * side * scale).add(-s * 0.42 * scale, 0.0, c * 0.42 * scale);
    }

    /** A camera-facing quad between two points. */
    static void ribbon(PoseStack.Pose p, VertexConsumer c, Vec3 a, Vec3 b, Vec3 eye, float width, int argb) {
        Vec3 along = b.subtract(a);
        double length = along.length();
        // A beam this short has no direction to build a quad along.
        if (length < 1e-4) {
            return;
        }
        Vec3 mid = a.add(b).scale(0.5);
        // The cross with the eye direction makes the quad face the camera.
        Vec3 across = along.cross(eye.subtract(mid));
        if (across.lengthSqr() < 1e-10) {
            // staring straight down the beam: reach across world axes instead
            across = along.cross(new Vec3(0, 1, 0));
        }
        across = across.normalize().scale(width / 2.0);
        c.addVertex(p, (float) (a.x - across.x), (float) (a.y - across.y), (float) (a.z - across.z))
                .setUv(0, 0).setColor(argb);
        c.addVertex(p, (float) (a.x + across.x), (float) (a.y + across.y), (float) (a.z + across.z))
                .setUv(0, 1).setColor(argb);
        c.addVertex(p, (float) (b.x + across.x), (float) (b.y + across.y), (float) (b.z + across.z))
                .setUv((float) length, 1).setColor(argb);
        c.addVertex(p, (float) (b.x - across.x), (float) (b.y - across.y), (float) (b.z - across.z))
                .setUv((float) length, 0).setColor(argb);
    }

    /** A heat ring lying flat on the aimed face, growing and whitening with heat. */
    static void ring(PoseStack.Pose p, VertexConsumer c, BlockPos pos, Direction face, float heat) {
        // Never below 0.04, so the ring is visible from the first tick; at full heat the radius is
        // 0.46.
        float radius = Math.max(0.040F, RING_MAX * heat);
        // orange when cold, toward white as it heats
        int r = 0xFF;
        // At heat 1: g = 0x7A + 0x85 = 0xFF and b = 0x2E + 0xD1 = 0xFF, giving pure white.
        int g = Math.round(0x7A + 0x85 * heat);
        int b = Math.round(0x2E + 0xD1 * heat);
        int argb = 0xFF000000 | r << 16 | g << 8 | b;
        // nudged off the face so the coplanar band never z-fights the block it is drawn on
        Vec3 centre = Vec3.atCenterOf(pos).add(face.getStepX() * 0.503, face.getStepY() * 0.503, face.getStepZ() * 0.503);
        Vec3 n = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        // u is chosen not parallel to the face normal so the cross product gives a valid in-plane
        // axis.
        Vec3 u = face.getAxis() == Direction.Axis.Y ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 v = n.cross(u);
        for (int i = 0; i < RING_SEGMENTS; i++) {
            double t0 = 2 * Math.PI * i / RING_SEGMENTS;
            double t1 = 2 * Math.PI * (i + 1) / RING_SEGMENTS;
            Vec3 a0 = centre.add(u.scale(Math.cos(t0) * (radius - RING_WIDTH / 2))).add(v.scale(Math.sin(t0) * (radius - RING_WIDTH / 2)));
            Vec3 a1 = centre.add(u.scale(Math.cos(t0) * (radius + RING_WIDTH / 2))).add(v.scale(Math.sin(t0) * (radius + RING_WIDTH / 2)));
            Vec3 b1 = centre.add(u.scale(Math.cos(t1) * (radius + RING_WIDTH / 2))).add(v.scale(Math.sin(t1) * (radius + RING_WIDTH / 2)));
            Vec3 b0 = centre.add(u.scale(Math.cos(t1) * (radius - RING_WIDTH / 2))).add(v.scale(Math.sin(t1) * (radius - RING_WIDTH / 2)));
            // Arc length of the segment, matching the per-metre UV of the beam ribbon.
            float len = (float) (radius * (t1 - t0));
            c.addVertex(p, (float) a0.x, (float) a0.y, (float) a0.z).setUv(0, 0).setColor(argb);
            c.addVertex(p, (float) a1.x, (float) a1.y, (float) a1.z).setUv(0, 1).setColor(argb);
            c.addVertex(p, (float) b1.x, (float) b1.y, (float) b1.z).setUv(len, 1).setColor(argb);
            c.addVertex(p, (float) b0.x, (float) b0.y, (float) b0.z).setUv(len, 0).setColor(argb);
        }
    }
}
