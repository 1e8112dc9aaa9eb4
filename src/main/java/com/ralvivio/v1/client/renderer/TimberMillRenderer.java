/*
 * Draws the timber mill's GeckoLib model with an auto-glowing layer, turns its saw, drum and
 * turret bones, and adds a scan ribbon from a lens point to the mill's target.
 * captureDefaultRenderState reads the block entity once per frame and stores a Pose under POSE.
 * adjustRenderPose and submit both read that Pose back from the render state. Every position in
 * Pose is relative to the block origin, so the ribbon is drawn in the block's pose space.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.model.TimberMillModel;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.timber.TimberMillBlock;
import com.ralvivio.v1.industry.timber.TimberMillBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class TimberMillRenderer extends GeoBlockRenderer<TimberMillBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 96;

    /** The scan ribbon from the lens to the target: colour #7CFF9A, alpha and width. */
    static final int SCAN_RGB = 0x7CFF9A;
    static final float SCAN_ALPHA = 0.7F;
    static final float SCAN_WIDTH = 0.12F;

    /** The pose the BE computed for this frame. */
    public record Pose(float saw, float drum, float turret, Vec3 lens, Vec3 target) {}

    /** Carried into the render state; the custom bone updater reads it back. */
    public static final DataTicket<Pose> POSE = DataTicket.create("ouka_timber_pose", Pose.class);

    public TimberMillRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new TimberMillModel());
        // Emissive texture pixels glow through the auto-glowing layer.
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(TimberMillBlockEntity mill, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(mill, related, state, partialTick);

        BlockPos base = mill.getBlockPos();
        Direction facing = mill.getBlockState().getValue(TimberMillBlock.FACING);
        // The lens point comes back as world coordinates for this block and facing. The Pose below
        // subtracts the block position so the lens shares the target's block-relative frame.
        double[] lens = ModelSpace.toWorld(base, facing, -15, 28, 15);
        // The ribbon runs from the lens to the target's centre; without a
        // target it is not drawn.
        Vec3 target = mill.target().map(t -> new Vec3(
                t.getX() + 0.5 - base.getX(),
                t.getY() + 0.5 - base.getY(),
                t.getZ() + 0.5 - base.getZ())).orElse(null);
        // Angles are read at this partialTick. A target at base plus (3, 0, -2) is stored as (3.5,
        // 0.5, -1.5).
        state.addGeckolibData(POSE, new Pose(
                (float) mill.sawAngle(partialTick),
                (float) mill.drumAngle(partialTick),
                mill.turretYaw(partialTick),
                new Vec3(lens[0] - base.getX(), lens[1] - base.getY(), lens[2] - base.getZ()),
                target));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        var pose = info.getGeckolibData(POSE);
        // With no Pose captured, no updater is added and the bones keep the model's own rotation.
        if (pose == null) {
            return;
        }

        // Stored degrees become radians. The saw's sign is flipped, so a saw angle of 90 gives
        // rotZ -π/2. ifPresent skips any bone the model lacks.
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("saw", bone -> bone.setRotZ((float) Math.toRadians(-pose.saw())));
            bones.ifPresent("drum", bone -> bone.setRotX((float) Math.toRadians(pose.drum())));
            bones.ifPresent("turret", bone -> bone.setRotY((float) Math.toRadians(pose.turret())));
        });
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // The model is queued first. The ribbon is queued after it, and only when the Pose has a
        // target and the camera position is known.
        super.submit(state, pose, collector, camera);

        var p = state.getGeckolibData(POSE);
        if (p == null || p.target() == null) {
            return;
        }

        // Camera position relative to the block.
        if (camera.pos == null) {
            return;
        }
        Vec3 cam = camera.pos.subtract(
                state.blockPos.getX(), state.blockPos.getY(), state.blockPos.getZ());

        // The ribbon uses the model's pose stack, so the lens, the target and the camera offset
        // all sit in the same block-relative units.
        collector.submitCustomGeometry(pose, OukaRenderTypes.SUNBEAM,
                (matrix, consumer) -> drawScan(matrix, consumer, p, cam));
    }

    /**
     * Passes the lens and target as floats, plus the scan width, colour, alpha and camera offset,
     * to the ribbon routine shared with SolarTowerRenderer.
     */
    static void drawScan(PoseStack.Pose matrix, VertexConsumer consumer, Pose p, Vec3 cam) {
        SolarTowerRenderer.ribbon(matrix, consumer,
                (float) p.lens().x, (float) p.lens().y, (float) p.lens().z,
                (float) p.target().x, (float) p.target().y, (float) p.target().z,
                SCAN_WIDTH, SCAN_RGB, SCAN_ALPHA, cam);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
