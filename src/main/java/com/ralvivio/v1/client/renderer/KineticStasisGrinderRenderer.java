package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.model.KineticStasisGrinderModel;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.grinder.GrinderState;
import com.ralvivio.v1.industry.grinder.KineticStasisGrinderBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** The grinder's model with its glow layer, plus the translucent field box while the field is up. */
public class KineticStasisGrinderRenderer
        extends GeoBlockRenderer<KineticStasisGrinderBlockEntity, BlockEntityRenderState> {

    /** Set on the render state only while the grinder's field is up. */
    public static final DataTicket<Field> FIELD =
            DataTicket.create("ouka_grinder_field", Field.class);

    /** Margin the field box is pushed out (and its bottom raised) by. */
    public static final float LIFT = 0.03F;

    /** The HOLDING pulse cycle, in ticks. */
    public static final int PULSE_TICKS = 40;

    /** Field colours: ready and HOLDING. */
    public static final int READY_RGB = 0x4A3C8C;
    /**
     * Passed with the pulse level as alpha to CircleQuads.argb, so this only sets the hue;
     * brightness comes from the pulse or the fixed 0.7 level.
     */
    public static final int HOLDING_RGB = 0xB48CFF;
    /**
     * Distance, in blocks, within which the grinder and its field are still drawn.
     */
    public static final int VIEW_DISTANCE = 71;

    /** One tick's field box, block-local, with the animation clock. */
    public record Field(AABB box, boolean holding, float ticks) {}

    /**
     * The glow layer is added once here, so every frame draws the model and its glowing parts
     * together.
     */
    public KineticStasisGrinderRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new KineticStasisGrinderModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(KineticStasisGrinderBlockEntity grinder, Void related,
            BlockEntityRenderState state, float partialTick) {
        // The default GeckoLib state is captured first; the field is only attached on top of it.
        super.captureDefaultRenderState(grinder, related, state, partialTick);
        Field field = field(grinder, partialTick);
        // Nothing is attached when the field is down, so submitField reads null and draws no box
        // that frame.
        if (field != null) state.addGeckolibData(FIELD, field);
    }

    /** The field for this frame, or null when the grinder is not live in its level or its field is down. */
    @Nullable
    static Field field(KineticStasisGrinderBlockEntity grinder, float partialTick) {
        var level = grinder.getLevel();
        BlockPos pos = grinder.getBlockPos();
        // A grinder that has left its level, or been replaced at its position, still gives no box.
        if (level == null || level.getBlockEntity(pos) != grinder) return null;
        if (!grinder.state().fieldUp()) return null;
        // The field is held in world coordinates, and the pose is already at the block origin, so
        // it is shifted back by the block position. For example, a field at x 10 to 13 on a
        // grinder at x 10 becomes 0 to 3.
        AABB box = grinder.field().move(-pos.getX(), -pos.getY(), -pos.getZ());
        // Ticks are game time plus the partial tick, so the pulse stays smooth between ticks.
        return new Field(
                box,
                grinder.state() == GrinderState.HOLDING,
                level.getGameTime() + partialTick);
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose,
            SubmitNodeCollector collector, CameraRenderState camera) {
        // The model is drawn first; the field box goes on top of it in its own translucent render
        // type.
        super.submit(state, pose, collector, camera);
        submitField(state.getGeckolibData(FIELD), pose, collector);
    }

    /**
     * Draws the field box as five quads (top and four sides, no bottom),
     * expanded by the margin.
     */
    static void submitField(@Nullable Field field, PoseStack pose,
            SubmitNodeCollector collector) {
        // A null field means the field is down or the grinder is stale, and then nothing is drawn.
        if (field == null) return;
        // HOLDING pulses over PULSE_TICKS; otherwise the field holds a fixed level.
        float life = field.holding()
                ? 1.0F - 0.55F * ((field.ticks() % (float) PULSE_TICKS) / PULSE_TICKS)
                : 0.7F;
        // Worked example: at 20 ticks into a HOLDING cycle, life is 1 minus 0.55 times 0.5, which
        // is 0.725. It drops from 1.0 to 0.45 and then jumps back.
        final int argb = CircleQuads.argb(field.holding() ? HOLDING_RGB : READY_RGB, life);
        final float x0 = (float) field.box().minX - LIFT;
        // The bottom is raised by the margin instead of lowered, so it sits above the floor while
        // the top and sides push outward.
        final float y0 = (float) field.box().minY + LIFT;
        final float z0 = (float) field.box().minZ - LIFT;
        final float x1 = (float) field.box().maxX + LIFT;
        final float y1 = (float) field.box().maxY + LIFT;
        final float z1 = (float) field.box().maxZ + LIFT;
        collector.submitCustomGeometry(pose, OukaRenderTypes.SHELTER_FIELD,
                (p, consumer) -> {
                    // The vertex order of each quad decides which way it faces; swapping corners
                    // can turn a face inward.
                    quad(p, consumer, argb, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0); // top
                    quad(p, consumer, argb, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0); // -Z
                    quad(p, consumer, argb, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1); // +Z
                    quad(p, consumer, argb, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0); // -X
                    quad(p, consumer, argb, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1); // +X
                });
    }

    /**
     * Corners a to d get UVs (0,0), (0,1), (1,1) and (1,0) in that order, so the texture spans
     * each quad once.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer consumer, int argb,
            float ax, float ay, float az, float bx, float by, float bz,
            float cx, float cy, float cz, float dx, float dy, float dz) {
        consumer.addVertex(pose, ax, ay, az).setUv(0, 0).setColor(argb);
        consumer.addVertex(pose, bx, by, bz).setUv(0, 1).setColor(argb);
        consumer.addVertex(pose, cx, cy, cz).setUv(1, 1).setColor(argb);
        consumer.addVertex(pose, dx, dy, dz).setUv(1, 0).setColor(argb);
    }

    public boolean shouldRenderOffScreen() {
        // The field extends past the block's own bounds, so it must not be
        // culled together with the block.
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
