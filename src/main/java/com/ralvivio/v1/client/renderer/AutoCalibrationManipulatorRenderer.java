/*
 * Draws the manipulator model with an emissive layer and leaves its moving parts to
 * HeavyRenderParts. That helper stores per-frame data in the render state during capture and reads
 * it back when posing. It keeps rendering when off screen and up to 96 blocks away.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.AutoCalibrationManipulatorModel;
import com.ralvivio.v1.industry.heavy.tier3.AutoCalibrationManipulatorBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Renders the auto calibration manipulator; its moving parts are captured
 * and posed by {@link HeavyRenderParts}.
 */
public class AutoCalibrationManipulatorRenderer extends GeoBlockRenderer<AutoCalibrationManipulatorBlockEntity, BlockEntityRenderState> {
	public static final int VIEW_DISTANCE = 96;

	public AutoCalibrationManipulatorRenderer(BlockEntityRendererProvider.Context context) {
		super(context, new AutoCalibrationManipulatorModel());
		withRenderLayer(AutoGlowingGeoLayer::new);
	}

	@Override
	public void captureDefaultRenderState(AutoCalibrationManipulatorBlockEntity machine, Void related, BlockEntityRenderState state, float partialTick) {
		super.captureDefaultRenderState(machine, related, state, partialTick);
		// Runs after the default capture, so the base render state is already filled in.
		HeavyRenderParts.capture(machine, state, partialTick);
	}

	@Override
	public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
		super.adjustRenderPose(info);
		// Runs after the default pose adjustment, so part poses apply on top of it.
		HeavyRenderParts.pose(info);
	}

	/**
	 * Returning true stops the renderer being culled when the block's origin leaves the view.
	 */
	public boolean shouldRenderOffScreen() {
		return true;
	}

	public int getViewDistance() {
		return VIEW_DISTANCE;
	}
}
