package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.mesh.OukaMesh;
import com.ralvivio.v1.client.mesh.OukaMeshDraw;
import com.ralvivio.v1.industry.thermal.MhdMagmaChannelBlock;
import com.ralvivio.v1.industry.thermal.MhdMagmaChannelBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * MHD magma channel: the shared Ouka mesh-draw engine draws the body, the
 * filament, three rings and the flowing bead. The bead only shows while
 * there is flow.
 */
public class MhdMagmaChannelRenderer implements BlockEntityRenderer<MhdMagmaChannelBlockEntity, BlockEntityRenderState> {

	/**
	 * The mesh name given to the shared engine.
	 */
	public static final String MESH = "mhd_magma_channel";

	// The mesh's group names; the indices below are their positions.
	static final String[] GROUPS = {"body", "filament", "ring0", "ring1", "ring2", "bead"};
	static final int FILAMENT = 1;
	static final int RING0 = 2;
	static final int RINGS = 3;
	/**
	 * Each group takes 12 floats in the buffer, starting at its index times 12.
	 */
	static final int BEAD = 5;

	/**
	 * The cap on channels handed to the shared engine.
	 */
	static final int MAX_MACHINES = 64;
	static final double VIEW_DISTANCE = 96;
	/**
	 * At 20 ticks per second, one cycle is 30 ticks.
	 */
	static final double PERIOD = 1.5;     // one pulse cycle, seconds
	static final float AXIS_Y = 1.5F;
	static final float HALF_LENGTH = 1.5F;
	static final float BEAD_HALF = 0.34F;   // distance over which the bead shrinks at the channel ends
	static final float RING_PULSE = 0.018F;
	static final float FILAMENT_PULSE = 0.3F;
	static final float OFFLINE_GLOW = 0.6F; // glow while there is no flow

	public MhdMagmaChannelRenderer(BlockEntityRendererProvider.Context context) {
	}

	// ---- shared mesh-draw engine registration ------------------------------

	private static final OukaMeshDraw<MhdMagmaChannelBlockEntity> DRAW = new OukaMeshDraw<>(
			MESH, MhdMagmaChannelBlockEntity.class, GROUPS, MAX_MACHINES, VIEW_DISTANCE,
			MhdMagmaChannelRenderer::fill, MhdMagmaChannelRenderer::footprint,
			be -> be.flow() > 0 ? 1f : OFFLINE_GLOW);

	/** Registers the channel with the shared mesh-draw engine. */
	public static void register() {
		// The channel is only drawn once this has been called, because the block entity renderer
		// below submits nothing.
		DRAW.register();
	}

	// ---- the packer ---------------------------------------------------------

	/** One tick's group transforms into the buffer, then oriented to the block's facing. */
	static void fill(MhdMagmaChannelBlockEntity be, double tick, OukaMesh.Model model,
			float[] buf, int off) {
		// The animation phase only advances while the channel is phase-locked.
		double engine = (be.phaseLock() ? tick / 20.0 : 0.0) / PERIOD;
		// Body stays as is; the filament pulses.
		OukaMeshDraw.identity(buf, off);
		// The filament scale swings between 0.7 and 1.3 once per cycle.
		OukaMeshDraw.alongAxis(buf, off + FILAMENT * 12, AXIS_Y,
				1.0f + FILAMENT_PULSE * (float) Math.sin(2.0 * Math.PI * engine), 1f, 0f);
		// The rings pulse at offset phases.
		for (int k = 0; k < 3; k++) {
			// The rings are a third of a cycle apart, and k runs 0 to 2, matching RINGS.
			float s = (float) Math.sin(2.0 * Math.PI * (engine - k / 3.0));
			OukaMeshDraw.alongAxis(buf, off + (RING0 + k) * 12, AXIS_Y,
					1.0f + RING_PULSE * s, 1f, 0f);
		}
		// The bead travels along the channel and shrinks to nothing at the ends.
		double fraction = engine - Math.floor(engine);
		// The bead moves from +1.5 to -1.5 along the axis each cycle.
		float off2 = AXIS_Y - 2 * AXIS_Y * (float) fraction;
		// Worked example: at the centre the size is 1; 0.17 from an end it is 0.5; past an end it
		// goes negative and is clamped below.
		float size = Math.min(1f, (AXIS_Y - Math.abs(off2)) / BEAD_HALF);
		// Without flow the bead is not drawn.
		size = be.flow() > 0 ? Math.max(0f, size) : 0f;
		// Both scale arguments get the same size, so the bead shrinks evenly.
		OukaMeshDraw.alongAxis(buf, off + BEAD * 12, AXIS_Y, size, size, off2);

		// Orient every group from the facing's vectors.
		Direction facing = be.getBlockState().getValue(MhdMagmaChannelBlock.FACING);
		Direction right = facing.getClockWise();
		// Forward maps to minus facing, so the channel points along the block's facing.
		OukaMeshDraw.orient(buf, off, GROUPS.length,
				right.getStepX(), 0, right.getStepZ(),
				0, 1, 0,
				-facing.getStepX(), 0, -facing.getStepZ(), 0);
	}

	/** The culling sphere in block-local coordinates: centre x, y, z and radius. */
	static void footprint(MhdMagmaChannelBlockEntity be, double[] out) {
		Direction facing = be.getBlockState().getValue(MhdMagmaChannelBlock.FACING);
		Direction right = facing.getClockWise();
		// The centre is shifted one block forward and one to the right of the anchor block, and a
		// radius of 2.7 covers the whole channel.
		out[0] = 0.5 + facing.getStepX() + right.getStepX();
		out[1] = AXIS_Y;
		out[2] = 0.5 + facing.getStepZ() + right.getStepZ();
		out[3] = 2.7;
	}

	// ---- the block entity's own render pipeline is intentionally empty ------

	// The shared engine above submits every draw; these bodies stay empty.

	@Override
	public BlockEntityRenderState createRenderState() {
		// Empty pipeline: the shared engine draws instead, so putting draws here would draw the
		// channel twice.
		return new BlockEntityRenderState();
	}

	@Override
	public void extractRenderState(MhdMagmaChannelBlockEntity blockEntity, BlockEntityRenderState state,
			float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPos, breakProgress);
	}

	@Override
	public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
	}
}
