/*
 * Captures the crafter's pattern mask and the time since its last craft into the render state each
 * frame. The pose pass then reads these back: it turns the model to the block's facing and hides
 * every node bone whose mask bit is clear. The glow layer reads the same elapsed time to brighten
 * the emissive parts after a craft. Both readers depend on the capture having run first for that
 * frame.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.AtomicLatticeCrafterModel;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;

/**
 * Shows the nodes of the crafter's pattern mask and pulses the glow layer
 * after each craft.
 */
public class AtomicLatticeCrafterRenderer extends GeoBlockRenderer<AtomicLatticeCrafterBlockEntity, BlockEntityRenderState> {
	public static final DataTicket<Integer> MASK = DataTicket.create("ouka_lattice_mask", Integer.class);
	public static final DataTicket<Double> SINCE_CRAFT = DataTicket.create("ouka_lattice_since", Double.class);

	/** decay time of the craft pulse, in ticks. */
	public static final double PULSE_TICKS = 6;

	public AtomicLatticeCrafterRenderer(BlockEntityRendererProvider.Context context) {
		super(context, new AtomicLatticeCrafterModel());
		withRenderLayer(PulseGlowLayer::new);
	}

	@Override
	public void captureDefaultRenderState(AtomicLatticeCrafterBlockEntity crafter, Void related, BlockEntityRenderState state, float partialTick) {
		super.captureDefaultRenderState(crafter, related, state, partialTick);
		var now = crafter.getLevel() == null ? 0 : crafter.getLevel().getGameTime();
		// Long.MIN_VALUE marks that no craft has happened yet. The value 1e9 drives the pulse to
		// effectively zero, so the glow stays at idle. Adding partialTick lets the pulse decay
		// smoothly between ticks.
		var since = crafter.lastCraftTime() == Long.MIN_VALUE ? 1e9 : now - crafter.lastCraftTime() + partialTick;
		state.addGeckolibData(MASK, crafter.patternMask());
		state.addGeckolibData(SINCE_CRAFT, since);
	}

	@Override
	public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
		// When no facing was captured, the default is NORTH, which needs no rotation.
		var facing = info.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.NORTH);
		var pose = info.poseStack();
		// rotate about the block's centre height
		pose.translate(0, 0.5f, 0);
		switch (facing) {
			case SOUTH -> pose.rotateDegrees(Axis.YP, 180);
			case WEST -> pose.rotateDegrees(Axis.YP, 90);
			case EAST -> pose.rotateDegrees(Axis.YN, 90);
			default -> {
			}
		}
		pose.translate(0, -0.5f, 0);

		var mask = info.getOrDefaultGeckolibData(MASK, 0);
		info.addBoneUpdater((pass, bones) -> {
			// Bit n of the mask controls bone node_n. For example, mask 5 (bits 0 and 2) shows
			// node_0 and node_2 and hides the other seven. A mask of 0 hides all nine.
			for (var cell = 0; cell < 9; cell++) {
				var lit = (mask & (1 << cell)) != 0;
				bones.ifPresent("node_" + cell, node -> node.skipRender(!lit));
			}
		});
	}

	/** Glow idles dimmed and flashes to full brightness after a craft,
	 * decaying with the elapsed time. */
	static final class PulseGlowLayer extends AutoGlowingGeoLayer<AtomicLatticeCrafterBlockEntity, Void, BlockEntityRenderState> {
		PulseGlowLayer(GeoRenderer<AtomicLatticeCrafterBlockEntity, Void, BlockEntityRenderState> renderer) {
			super(renderer);
		}

		@Override
		protected int getBrightness(BlockEntityRenderState state) {
			var since = state.getGeckolibData(SINCE_CRAFT);
			// A negative elapsed time is clamped to 0, so the pulse never exceeds 1.
			var pulse = since == null ? 0 : Math.exp(-Math.max(0, since) / PULSE_TICKS);

			// Block light runs from 9 when idle to 15 at a craft. Worked values: since 0 gives 15,
			// since 6 gives 15 × (0.6 + 0.4 × 0.368) ≈ 11, and idle gives 15 × 0.6 = 9. Sky light
			// is fixed at 15.
			return LightCoordsUtil.pack((int) Math.round(15 * (0.6 + 0.4 * pulse)), 15);
		}
	}
}
