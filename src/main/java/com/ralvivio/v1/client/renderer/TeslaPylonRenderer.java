package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.model.TeslaPylonModel;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.client.render.TeslaArcGeometry;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlockEntity;
import com.ralvivio.v1.industry.pylon.TeslaPylonV2BlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * GeckoLib renderer for the tesla pylon: the model plus lightning arcs from the crown to
 * the machines it feeds, periodic strikes to linked pylons while under load, and for v2
 * pylons a steady long link to each partner.
 */
public class TeslaPylonRenderer extends GeoBlockRenderer<TeslaPylonBlockEntity, BlockEntityRenderState> {

    /** View distance for the pylon, so arcs to far targets stay drawn. */
    public static final int VIEW_DISTANCE = 128;

    /** The crown, block-local: where every arc starts. */
    public static final float CROWN_X = 0.5f, CROWN_Y = 1.72f, CROWN_Z = 0.5f;

    /**
     * The arc color as 0–1 channels. It packs to 140, 204, 255 in rgb().
     */
    public static final float ARC_R = 0.55f, ARC_G = 0.80f, ARC_B = 1.0f;

    public static final DataTicket<Arcs> ARCS = DataTicket.create("ouka_pylon_arcs", Arcs.class);

    /**
     * Targets are block-local ends relative to this pylon. Time is in seconds and load is the
     * pylon's load at capture.
     */
    public record Arcs(List<Target> feeds, List<Target> links, List<Target> longLinks, float time, int load) {}

    /**
     * The seed fixes an arc's jitter, flicker and fork choices across frames.
     */
    public record Target(float dx, float dy, float dz, int strength, long seed) {}

    public TeslaPylonRenderer(BlockEntityRendererProvider.Context context) {
        this(context, OukaMod.id("tesla_pylon"));
    }

    /** The v2 variant: the same renderer over the v2 model. */
    public static TeslaPylonRenderer v2(BlockEntityRendererProvider.Context context) {
        return new TeslaPylonRenderer(context, OukaMod.id("tesla_pylon_v2"));
    }

    public TeslaPylonRenderer(BlockEntityRendererProvider.Context context, Identifier model) {
        super(context, new TeslaPylonModel(model));

        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(TeslaPylonBlockEntity pylon, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(pylon, related, state, partialTick);

        Level level = pylon.getLevel();
        BlockPos origin = pylon.getBlockPos();
        List<Target> feeds = new ArrayList<>(pylon.arcs().size());

        for (TeslaPylonBlockEntity.Arc arc : pylon.arcs()) {
            BlockPos t = arc.target();

            // The +0.5 aims each feed at the center of the target block rather than its corner.
            feeds.add(new Target(t.getX() - origin.getX() + 0.5f, t.getY() - origin.getY() + 0.5f,
                    t.getZ() - origin.getZ() + 0.5f, arc.strength(), seedOf(origin, t)));
        }

        List<Target> links = new ArrayList<>(pylon.links().size());

        for (BlockPos other : pylon.links()) {
            // Each link is drawn by the lower pylon of the pair, or by this one alone when
            // the other end isn't a loaded pylon.
            boolean mine = origin.compareTo(other) < 0 || level == null
                    || !(level.getBlockEntity(other) instanceof TeslaPylonBlockEntity);

            if (mine) {
                // Link ends aim at the partner's crown height, not its block center.
                links.add(new Target(other.getX() - origin.getX() + 0.5f, other.getY() - origin.getY() + CROWN_Y,
                        other.getZ() - origin.getZ() + 0.5f, pylon.load(),
                        Math.min(origin.asLong(), other.asLong()) * 17L + Math.max(origin.asLong(), other.asLong())));
            }
        }

        // Long (v2) links: drawn by the lower pylon of each pair, ending at the partner's crown.
        List<Target> longLinks = List.of();

        // List.of() stays the empty default for v1 pylons and for v2 pylons without partners.
        if (pylon instanceof TeslaPylonV2BlockEntity v2 && !v2.partners().isEmpty()) {
            longLinks = new ArrayList<>(v2.partners().size());

            for (BlockPos other : v2.partners()) {
                // Unlike short links, a long link is drawn only by the lower pylon. The other end
                // is not checked for being loaded.
                if (origin.compareTo(other) < 0) {
                    // Load is raised to at least 1, so a long link stays visible even at zero
                    // load.
                    longLinks.add(new Target(other.getX() - origin.getX() + 0.5f, other.getY() - origin.getY() + CROWN_Y,
                            other.getZ() - origin.getZ() + 0.5f, Math.max(1, pylon.load()),
                            Math.min(origin.asLong(), other.asLong()) * 31L + Math.max(origin.asLong(), other.asLong())));
                }
            }
        }

        // Seconds of game time, wrapped at 72000 ticks.
        float time = level == null ? 0f : (level.getGameTime() % 72_000L + partialTick) / 20f;
        state.addGeckolibData(ARCS, new Arcs(feeds, links, longLinks, time, pylon.load()));
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);

        Arcs arcs = state.getGeckolibData(ARCS);

        // Return early when nothing would be drawn. Links without load don't count, because they
        // only strike under load.
        if (arcs == null || (arcs.feeds().isEmpty() && arcs.longLinks().isEmpty()
                && (arcs.links().isEmpty() || arcs.load() == 0)) || cameraRenderState.pos == null) return;

        // Camera position relative to the block origin, for facing the ribbons at the camera.
        Vec3 origin = cameraRenderState.pos.subtract(
                state.blockPos.getX(), state.blockPos.getY(), state.blockPos.getZ());

        // The camera position is block-local, matching the space of the arc paths and the pose.
        float camX = (float) origin.x;
        float camY = (float) origin.y;
        float camZ = (float) origin.z;

        // All three kinds of arc share one custom-geometry submission with the TESLA_ARC render
        // type.
        submitNodeCollector.submitCustomGeometry(poseStack, OukaRenderTypes.TESLA_ARC, (pose, vertexConsumer) -> {
            for (Target target : arcs.feeds()) drawFeed(pose, vertexConsumer, target, arcs.time(), camX, camY, camZ);

            // Links strike only under load.
            if (arcs.load() > 0) for (Target target : arcs.links()) drawLinkStrike(pose, vertexConsumer, target, arcs.time(), camX, camY, camZ);

            for (Target target : arcs.longLinks()) drawLongLink(pose, vertexConsumer, target, arcs.time(), camX, camY, camZ);
        });
    }

    /** A feed arc from the crown to a fed machine: width and alpha grow with strength, the
     *  alpha flickers, and each strike may throw a few short forks. */
    private static void drawFeed(PoseStack.Pose pose, VertexConsumer consumer, Target target, float time, float camX, float camY, float camZ) {
        // The length runs from the crown to the target, since every arc starts at the crown.
        float length = length(target.dx() - CROWN_X, target.dy() - CROWN_Y, target.dz() - CROWN_Z);
        // Strength is scaled by 8, so a strength of 8 gives full width 0.36 and base alpha 0.95.
        float strength = target.strength() / 8.0f;
        // Per-arc flicker.
        float flicker = 0.75f + 0.25f * TeslaArcGeometry.hash(target.seed(), (long) (time * 30.0f));
        float alpha = (0.40f + 0.55f * strength) * flicker;
        float width = 0.16f + 0.20f * strength;
        float amplitude = amplitudeOf(length);
        // The segment LOD uses the camera's distance from the crown, not from the target.
        int segments = segmentsFor(length, camX - CROWN_X, camY - CROWN_Y, camZ - CROWN_Z);

        float[] path = TeslaArcGeometry.path(CROWN_X, CROWN_Y, CROWN_Z, target.dx(), target.dy(), target.dz(), target.seed(), time, segments, amplitude);

        ribbon(pose, consumer, path, width, alpha, camX, camY, camZ);

        // Short forks off the trunk, chosen anew each strike.
        long strike = TeslaArcGeometry.strikeIndex(target.seed(), time);

        // The hash is scaled by 3 and truncated to give the fork count, which is re-rolled
        // whenever the strike index changes.
        int forks = (int) (TeslaArcGeometry.hash(target.seed() ^ 0xF0F0L, strike) * 3.0f);

        for (int f = 0; f < forks; f++) {
            // Forks branch from the middle 60% of the trunk, avoiding the two ends.
            float at = 0.2f + 0.6f * TeslaArcGeometry.hash(target.seed() + f, strike * 3L + 1L);
            int i = Math.round(at * segments);
            float sx = path[i * 3], sy = path[i * 3 + 1], sz = path[i * 3 + 2];
            float reach = length * (0.12f + 0.18f * TeslaArcGeometry.hash(target.seed() + f, strike * 5L + 2L));
            float ex = sx + (TeslaArcGeometry.hash(target.seed() + f, strike * 7L + 3L) - 0.5f) * reach * 1.6f;
            // The y offset is centered on 0.6 rather than 0.5, which biases the forks downward.
            float ey = sy + (TeslaArcGeometry.hash(target.seed() + f, strike * 11L + 4L) - 0.6f) * reach;
            float ez = sz + (TeslaArcGeometry.hash(target.seed() + f, strike * 13L + 5L) - 0.5f) * reach * 1.6f;

            // Each branch gets its own seed and a faster time, with at least 4 segments and half
            // the trunk amplitude.
            float[] branch = TeslaArcGeometry.path(sx, sy, sz, ex, ey, ez, target.seed() * 7L + f, time * 1.3f,
                    Math.max(4, segments / 3), amplitude * 0.5f);

            ribbon(pose, consumer, branch, width * 0.55f, alpha * 0.45f, camX, camY, camZ);
        }
    }

    /** Stable seed per (pylon, target) pair. */
    public static long seedOf(BlockPos pylon, BlockPos target) {
        // The order matters: swapping pylon and target gives a different seed.
        return target.asLong() * 31L + pylon.asLong();
    }

    /** Arc amplitude growing with length, capped at 1.4. */
    public static float amplitudeOf(float length) {
        // For example, length 10 gives 0.8, and any length from about 18.6 upward reaches the 1.4
        // cap.
        return Math.min(1.4f, 0.10f + length * 0.07f);
    }

    /** A long (v2) link: a steady, pulsing bolt from this crown to the partner's crown. */
    private static void drawLongLink(PoseStack.Pose pose, VertexConsumer consumer, Target target, float time, float camX, float camY, float camZ) {
        float length = length(target.dx() - CROWN_X, target.dy() - CROWN_Y, target.dz() - CROWN_Z);
        int segments = segmentsFor(length, camX - CROWN_X, camY - CROWN_Y, camZ - CROWN_Z);

        // Long links jitter at half speed, with an amplitude capped at 1.6, which keeps them
        // steadier than feeds.
        float[] path = TeslaArcGeometry.path(CROWN_X, CROWN_Y, CROWN_Z, target.dx(), target.dy(), target.dz(),
                target.seed(), time * 0.5f, segments, Math.min(1.6f, 0.15f + length * 0.02f));

        float pulse = 0.75f + 0.25f * TeslaArcGeometry.hash(target.seed(), (long) (time * 12.0f));

        ribbon(pose, consumer, path, 0.28f, pulse, camX, camY, camZ);
    }

    /**
     * A link's periodic strike: a short flash once per period that fades over its window;
     * between flashes nothing is drawn. Each strike gets a fresh path.
     */
    private static void drawLinkStrike(PoseStack.Pose pose, VertexConsumer consumer, Target target, float time, float camX, float camY, float camZ) {
        // A per-link period (1–3s) with a seeded phase offset, so links don't strike in unison.
        float period = 1.0f + 2.0f * TeslaArcGeometry.hash(target.seed(), 1L);
        float offset = period * TeslaArcGeometry.hash(target.seed(), 2L);
        // The double modulo keeps the phase in [0, period) even when time + offset is negative.
        float phase = ((time + offset) % period + period) % period;
        float window = 0.18f;

        if (phase > window) return;

        // Phase runs from 0 to 0.18 s, so the envelope goes from 1 down to 0. For example, phase
        // 0.09 gives 0.5.
        float envelope = 1.0f - phase / window; // bright at the strike, decaying in its window
        float strength = target.strength() / 8.0f;
        float length = length(target.dx() - CROWN_X, target.dy() - CROWN_Y, target.dz() - CROWN_Z);
        int segments = segmentsFor(length, camX - CROWN_X, camY - CROWN_Y, camZ - CROWN_Z);
        // This counts the whole periods elapsed, so the path seed changes once per strike and each
        // flash takes a new shape.
        long strike = (long) Math.floor((time + offset) / period);

        float[] path = TeslaArcGeometry.path(CROWN_X, CROWN_Y, CROWN_Z, target.dx(), target.dy(), target.dz(),
                target.seed() * 31L + strike, time, segments, Math.min(2.2f, 0.2f + length * 0.06f));

        ribbon(pose, consumer, path, 0.22f + 0.18f * strength, envelope * (0.55f + 0.45f * strength), camX, camY, camZ);
    }

    /** Segment count from the arc's length, reduced as the camera gets farther away. */
    private static int segmentsFor(float length, float toCamX, float toCamY, float toCamZ) {
        float distance = length(toCamX, toCamY, toCamZ);
        // LOD factor is full below 24 blocks, 0.6 below 64 blocks, and 0.35 beyond that.
        float lod = distance < 24f ? 1.0f : (distance < 64f ? 0.6f : 0.35f);

        // For example, length 10 at distance 30 gives round(10 * 1.6 * 0.6) = 10. The result is
        // always clamped to 8–40.
        return Math.clamp(Math.round(length * 1.6f * lod), 8, 40);
    }

    /** Emits quads for one ribbon along the path, widened sideways to face the camera,
     *  with u running along the path length. */
    private static void ribbon(PoseStack.Pose pose, VertexConsumer consumer, float[] path, float width, float alpha, float camX, float camY, float camZ) {
        int n = path.length / 3;

        // Fewer than two points cannot form a quad, and near-invisible ribbons are skipped.
        if (n < 2 || alpha <= 0.01f) return;

        int argb = CircleQuads.argb(rgb(), Math.min(1f, alpha));

        float[] left = new float[n * 3];
        float[] right = new float[n * 3];
        float[] u = new float[n];
        float half = width * 0.5f;

        for (int i = 0; i < n; i++) {
            // End points use a one-sided difference, and interior points use a central difference.
            int a = Math.max(0, i - 1);
            int b = Math.min(n - 1, i + 1);

            float tx = path[b * 3] - path[a * 3];
            float ty = path[b * 3 + 1] - path[a * 3 + 1];
            float tz = path[b * 3 + 2] - path[a * 3 + 2];

            // side = tangent × to-camera
            float vx = camX - path[i * 3];
            float vy = camY - path[i * 3 + 1];
            float vz = camZ - path[i * 3 + 2];
            float sx = ty * vz - tz * vy;
            float sy = tz * vx - tx * vz;
            float sz = tx * vy - ty * vx;
            float sl = length(sx, sy, sz);

            // When the tangent points at the camera, the cross product vanishes. World up is used
            // so the division stays finite.
            if (sl < 1e-6f) { sx = 0; sy = 1; sz = 0; sl = 1; } // looking straight down the tangent

            sx = sx / sl * half;
            sy = sy / sl * half;
            sz = sz / sl * half;

            left[i * 3] = path[i * 3] - sx;
            left[i * 3 + 1] = path[i * 3 + 1] - sy;
            left[i * 3 + 2] = path[i * 3 + 2] - sz;
            right[i * 3] = path[i * 3] + sx;
            right[i * 3 + 1] = path[i * 3 + 1] + sy;
            right[i * 3 + 2] = path[i * 3 + 2] + sz;

            if (i > 0) {
                // U accumulates arc length in blocks, so the texture repeats once per block along
                // the ribbon.
                u[i] = u[i - 1] + length(path[i * 3] - path[i * 3 - 3], path[i * 3 + 1] - path[i * 3 - 2], path[i * 3 + 2] - path[i * 3 - 1]);
            }
        }

        // v across the ribbon, u along the path in blocks.
        for (int i = 0; i < n - 1; i++) {
            int j = i + 1;

            // Vertex order is left, right, right-next, left-next, forming one quad per path
            // segment.
            consumer.addVertex(pose, left[i * 3], left[i * 3 + 1], left[i * 3 + 2]).setUv(u[i], 0.0f).setColor(argb);
            consumer.addVertex(pose, right[i * 3], right[i * 3 + 1], right[i * 3 + 2]).setUv(u[i], 1.0f).setColor(argb);
            consumer.addVertex(pose, right[j * 3], right[j * 3 + 1], right[j * 3 + 2]).setUv(u[j], 1.0f).setColor(argb);
            consumer.addVertex(pose, left[j * 3], left[j * 3 + 1], left[j * 3 + 2]).setUv(u[j], 0.0f).setColor(argb);
        }
    }

    /** The arc color from {@code ARC_R}, {@code ARC_G} and {@code ARC_B}. */
    private static int rgb() {
        return (Math.round(ARC_R * 255.0f) << 16) | (Math.round(ARC_G * 255.0f) << 8) | Math.round(ARC_B * 255.0f);
    }

    private static float length(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /** Keep rendering while the block itself is off screen, since the arcs reach beyond it. */
    public boolean shouldRenderOffScreen() {
        // The arcs reach well beyond the block's own bounds, so frustum culling of the block alone
        // would cut them off.
        return true;
    }

    public int getViewDistance() {
        // Arcs to distant targets stay drawn out to 128 blocks.
        return VIEW_DISTANCE;
    }
}
