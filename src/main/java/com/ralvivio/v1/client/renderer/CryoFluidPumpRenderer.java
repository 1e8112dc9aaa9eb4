/*
 * Draws the cryo fluid pump as a GeckoLib model with an auto-glowing layer, doing its own facing
 * rotation. adjustRenderPose reads the captured facing and wraps one rotation between a lift to
 * centre height and a matching drop. The base pose adjustment is not called, so this rotation is
 * the only pose change made here.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.CryoFluidPumpModel;
import com.ralvivio.v1.industry.pipeline.CryoFluidPumpBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * Renders the cryo fluid pump.
 *
 * The model faces north; the pose turns it to the block's facing, including up and down, about the
 * block's centre height.
 */
public class CryoFluidPumpRenderer extends GeoBlockRenderer<CryoFluidPumpBlockEntity, BlockEntityRenderState> {

    public CryoFluidPumpRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CryoFluidPumpModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> passInfo) {
        // The facing comes from the GeckoLib data captured for the block. If it is missing, NORTH
        // is used and the model stays as built.
        Direction facing = passInfo.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.NORTH);
        PoseStack poseStack = passInfo.poseStack();

        // Lifting before the rotation and dropping after it makes the turn pivot at height 0.5.
        // For example, with UP a model point at height 0 on the pivot axis ends at height 0.5,
        // shifted 0.5 toward negative z.
        poseStack.translate(0.0F, 0.5F, 0.0F);
        // Horizontal facings turn about the vertical axis and UP and DOWN tilt about the x axis.
        // WEST and EAST are mirror turns of 90 degrees, and NORTH falls to the default with no
        // turn.
        switch (facing) {
            case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180.0F);
            case WEST -> poseStack.rotateDegrees(Axis.YP, 90.0F);
            case EAST -> poseStack.rotateDegrees(Axis.YN, 90.0F);
            case UP -> poseStack.rotateDegrees(Axis.XP, 90.0F);
            case DOWN -> poseStack.rotateDegrees(Axis.XN, 90.0F);
            default -> {
            }
        }
        poseStack.translate(0.0F, -0.5F, 0.0F);
    }
}
