/*
 * Renders the hyper impulse hopper through GeckoLib without blockstate rotation. Capture stores
 * the hopper's facing under HOPPER_FACING and its tier under the model's TIER ticket. When bones
 * are adjusted, every spout bone except the one named after the facing is skipped.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.model.HyperImpulseHopperModel;
import com.ralvivio.v1.industry.hopper.HyperImpulseHopperBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * The model has one spout bone per possible direction; only the spout matching the
 * hopper's facing is rendered.
 */
public class HyperImpulseHopperRenderer
        extends GeoBlockRenderer<HyperImpulseHopperBlockEntity, BlockEntityRenderState> {
    public static final DataTicket<Direction> HOPPER_FACING =
            DataTicket.create("ouka_hopper_facing", Direction.class);
    /**
     * UP is not listed, so a hopper facing UP has all spouts hidden.
     */
    private static final Direction[] SPOUTS = {Direction.DOWN, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST};

    public HyperImpulseHopperRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new HyperImpulseHopperModel());
    }

    @Override
    public void captureDefaultRenderState(HyperImpulseHopperBlockEntity hopper, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(hopper, related, state, partialTick);
        state.addGeckolibData(HOPPER_FACING, hopper.facing());
        // The tier key belongs to the model class, which reads this value.
        state.addGeckolibData(HyperImpulseHopperModel.TIER, hopper.tier());
    }

    protected void tryRotateByBlockstate(RenderPassInfo<BlockEntityRenderState> info,
                                         PoseStack poseStack) {
        // No blockstate rotation: the facing is shown through the spout bones instead.
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<BlockEntityRenderState> info,
                                          BoneSnapshots snapshots) {
        // Defaults to DOWN when no facing was captured.
        Direction facing = info.getOrDefaultGeckolibData(HOPPER_FACING, Direction.DOWN);
        for (Direction spout : SPOUTS) {
            boolean shown = spout == facing;
            // Bone names are built from Direction's serialized name, such as "spout_north". A bone
            // missing from the model is ignored.
            snapshots.ifPresent("spout_" + spout.getSerializedName(),
                    bone -> bone.skipRender(!shown));
        }
    }
}
