package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.model.StasisHarvesterModel;
import com.ralvivio.v1.industry.grinder.GrinderState;
import com.ralvivio.v1.industry.harvester.StasisHarvesterBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The stasis harvester: the GeckoLib model with a ring bone that swells with the number of held
 * bodies, plus a line-drawn outline of the stasis field while it is up.
 */
public class StasisHarvesterRenderer
        extends GeoBlockRenderer<StasisHarvesterBlockEntity, BlockEntityRenderState> {

    /** The field to outline, riding the render state. */
    public static final DataTicket<Field> FIELD =
            DataTicket.create("ouka_stasis_field", Field.class);

    /** How many it holds, and the clock it breathes by. */
    public static final DataTicket<Ring> RING =
            DataTicket.create("ouka_stasis_ring", Ring.class);

    /** How far the outline stands off the field's faces; the floor is raised rather than lowered. */
    public static final float LIFT = 0.03F;

    /** A full in-and-out of the ring, in ticks. */
    public static final int BREATH_TICKS = 40;

    /** How much wider the ring gets at its fullest breath, as a fraction of its size. */
    public static final float RING_SWELL = 0.1F;

    /** The held count at which the ring swells its widest. */
    public static final int FULL_HELD = 8;

    /** Colour of the field's outer edges. */
    public static final int EDGE_RGB = 0x2AA8C2;

    /** Colour of the grid lines across the field's floor. */
    public static final int GRID_RGB = 0x0C3238;

    /** Near white, for the corner ticks. */
    public static final int CORNER_RGB = 0xD8FBFF;

    /** Length of the corner ticks, in blocks. */
    public static final double CORNER_LENGTH = 0.6;

    /** Render distance, so the outline stays visible across a large field. */
    public static final int VIEW_DISTANCE = 76;

    public StasisHarvesterRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new StasisHarvesterModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(
            StasisHarvesterBlockEntity harvester,
            @Nullable Void relatedObject,
            BlockEntityRenderState state,
            float partialTick) {
        super.captureDefaultRenderState(harvester, relatedObject, state, partialTick);
        Level level = harvester.getLevel();
        BlockPos pos = harvester.getBlockPos();
        // Skip stale block entities that are no longer the one in the world.
        if (level == null || level.getBlockEntity(pos) != harvester) {
            return;
        }
        // One clock for the ring and the field.
        float ticks = level.getGameTime() + partialTick;
        state.addGeckolibData(RING, new Ring(harvester.heldCount(), ticks));

        // The ring is always recorded for a live block entity; the field only while it is up, so
        // submit must cope with a missing FIELD.
        Field field = field(harvester, partialTick);
        if (field != null) {
            state.addGeckolibData(FIELD, field);
        }
    }

    /**
     * The field the block is projecting right now, relative to the block, or {@code null} if none.
     */
    @Nullable
    static Field field(StasisHarvesterBlockEntity harvester, float partialTick) {
        Level level = harvester.getLevel();
        BlockPos pos = harvester.getBlockPos();
        // A block entity that is no longer the one at its position yields no field, so a replaced
        // harvester leaves no outline behind.
        if (level == null || level.getBlockEntity(pos) != harvester) {
            return null;
        }
        if (!harvester.state().fieldUp()) {
            return null;
        }
        // The held field is in world coordinates; shifting by the block position puts it in the
        // block's local frame, which is the frame the pose stack draws in.
        AABB box = harvester.field().move(-pos.getX(), -pos.getY(), -pos.getZ());
        return new Field(box, harvester.state() == GrinderState.HOLDING, level.getGameTime() + partialTick);
    }

    /** The field's bounds relative to the block, whether it is holding, and the clock. */
    public record Field(AABB box, boolean holding, float ticks) {}

    /** How many it holds, and the clock the ring breathes by. */
    public record Ring(int held, float ticks) {
        /** Nothing held, clock at zero. */
        static final Ring NONE = new Ring(0, 0.0F);
    }

    /**
     * Scale for the ring bone: 1 when empty; otherwise breathing over {@link #BREATH_TICKS} up to
     * {@code 1 + RING_SWELL} times the fill, which is full at {@link #FULL_HELD}. Never below 1.
     */
    public static float ringScale(Ring ring) {
        // Zero or negative counts give a still ring, whatever the clock says.
        if (ring.held() <= 0) {
            return 1.0F;
        }
        // The fill is capped at 1, so counts above FULL_HELD swell no wider than 8 does.
        float amount = Math.min(1.0F, ring.held() / (float) FULL_HELD);
        // Raised cosine: 0 at tick 0, 1 at half of BREATH_TICKS, back to 0 at BREATH_TICKS. At
        // tick 10 it gives 0.5, so with 4 held (fill 0.5) the scale is 1 + 0.1 * 0.5 * 0.5 =
        // 1.025.
        float breath = 0.5F - 0.5F * (float) Math.cos(2.0 * Math.PI * ring.ticks() / BREATH_TICKS);
        return 1.0F + RING_SWELL * amount * breath;
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // The ring falls back to NONE when capture returned early for a stale block entity, so the
        // bone keeps scale 1.
        Ring ring = info.getOrDefaultGeckolibData(RING, Ring.NONE);
        info.addBoneUpdater((pass, bones) -> bones.ifPresent("field_ring", bone -> {
            float scale = ringScale(ring);
            bone.setScale(scale, scale, scale);
        }));
    }

    @Override
    public void submit(
            BlockEntityRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        super.submit(state, poseStack, collector, cameraState);
        submitField(state.getGeckolibData(FIELD), poseStack, collector);
    }

    /**
     * Lines over the field: its twelve edges, a grid across its floor at whole-block steps, and
     * ticks at the corners.
     */
    static void submitField(@Nullable Field field, PoseStack poseStack, SubmitNodeCollector collector) {
        if (field == null) {
            return;
        }
        // A holding field pulses; an open one stays steady and dimmer.
        double pulse = field.holding() ? 0.8 + 0.2 * Math.sin(field.ticks() * 0.2) : 0.6;
        int line = shade(EDGE_RGB, pulse);
        int grid = shade(GRID_RGB, pulse);
        int tick = shade(CORNER_RGB, pulse);
        double lift = LIFT;
        // The sides and the ceiling push outward by LIFT; the floor moves up by LIFT instead, so
        // its lines stay clear of the ground under the field.
        double x0 = field.box().minX - lift;
        double y0 = field.box().minY + lift;
        double z0 = field.box().minZ - lift;
        double x1 = field.box().maxX + lift;
        double y1 = field.box().maxY + lift;
        double z1 = field.box().maxZ + lift;
        collector.submitCustomGeometry(poseStack, RenderTypes.lines(), (pose, buffer) -> {
            edges(pose, buffer, x0, y0, z0, x1, y1, z1, line);
            // Grid on the floor only.
            for (double x = Math.ceil(x0); x < x1; x++) {
                line(pose, buffer, x, y0, z0, x, y0, z1, grid);
            }
            for (double z = Math.ceil(z0); z < z1; z++) {
                line(pose, buffer, x0, y0, z, x1, y0, z, grid);
            }
            corners(pose, buffer, x0, y0, z0, x1, y1, z1, tick);
        });
    }

    /** Scales the colour's channels by the pulse, with full alpha. */
    private static int shade(int rgb, double pulse) {
        int r = (int) Math.round(((rgb >> 16) & 0xFF) * pulse);
        int g = (int) Math.round(((rgb >> 8) & 0xFF) * pulse);
        int b = (int) Math.round((rgb & 0xFF) * pulse);
        // Clamping keeps each channel within a byte, so nothing spills into a neighbouring
        // channel; with a pulse of 1 or less the clamp never actually takes effect.
        return 0xFF000000
                | Math.clamp(r, 0, 255) << 16
                | Math.clamp(g, 0, 255) << 8
                | Math.clamp(b, 0, 255);
    }

    /** The twelve edges of the box. */
    private static void edges(
            PoseStack.Pose pose, VertexConsumer buffer, double x0, double y0, double z0,
            double x1, double y1, double z1, int argb) {
        line(pose, buffer, x0, y0, z0, x1, y0, z0, argb);
        line(pose, buffer, x0, y0, z1, x1, y0, z1, argb);
        line(pose, buffer, x0, y1, z0, x1, y1, z0, argb);
        line(pose, buffer, x0, y1, z1, x1, y1, z1, argb);
        line(pose, buffer, x0, y0, z0, x0, y0, z1, argb);
        line(pose, buffer, x1, y0, z0, x1, y0, z1, argb);
        line(pose, buffer, x0, y1, z0, x0, y1, z1, argb);
        line(pose, buffer, x1, y1, z0, x1, y1, z1, argb);
        line(pose, buffer, x0, y0, z0, x0, y1, z0, argb);
        line(pose, buffer, x1, y0, z0, x1, y1, z0, argb);
        line(pose, buffer, x0, y0, z1, x0, y1, z1, argb);
        line(pose, buffer, x1, y0, z1, x1, y1, z1, argb);
    }

    /** Three ticks inward from each of the eight corners, each {@link #CORNER_LENGTH} long. */
    private static void corners(
            PoseStack.Pose pose, VertexConsumer buffer, double x0, double y0, double z0,
            double x1, double y1, double z1, int argb) {
        double[] xs = {x0, x1};
        double[] ys = {y0, y1};
        double[] zs = {z0, z1};
        for (double cx : xs) {
            for (double cy : ys) {
                for (double cz : zs) {
                    // Each tick points from its corner toward the box interior, so it runs along
                    // the edge rather than away from it.
                    double sx = cx == x0 ? +CORNER_LENGTH : -CORNER_LENGTH;
                    double sy = cy == y0 ? +CORNER_LENGTH : -CORNER_LENGTH;
                    double sz = cz == z0 ? +CORNER_LENGTH : -CORNER_LENGTH;
                    line(pose, buffer, cx, cy, cz, cx + sx, cy, cz, argb);
                    line(pose, buffer, cx, cy, cz, cx, cy + sy, cz, argb);
                    line(pose, buffer, cx, cy, cz, cx, cy, cz + sz, argb);
                }
            }
        }
    }

    private static void line(
            PoseStack.Pose pose, VertexConsumer buffer, double ax, double ay, double az,
            double bx, double by, double bz, int argb) {
        double ddx = bx - ax;
        double ddy = by - ay;
        double ddz = bz - az;
        double length = Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
        // A zero-length segment gets a zero normal, which avoids dividing by zero.
        float nx = length == 0 ? 0.0F : (float) (ddx / length);
        float ny = length == 0 ? 0.0F : (float) (ddy / length);
        float nz = length == 0 ? 0.0F : (float) (ddz / length);
        buffer.addVertex(pose, (float) ax, (float) ay, (float) az)
                .setColor(argb).setNormal(pose, nx, ny, nz).setLineWidth(1.0F);
        buffer.addVertex(pose, (float) bx, (float) by, (float) bz)
                .setColor(argb).setNormal(pose, nx, ny, nz).setLineWidth(1.0F);
    }

    /**
     * Off-screen drawing stays on because the field outline can reach well past the block's own
     * bounds.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
