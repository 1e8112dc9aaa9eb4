package com.ralvivio.v1.client.renderer;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.AssemblyNgModel;
import com.ralvivio.v1.industry.assembly.AssemblyNgBlockEntity;
import com.ralvivio.v1.industry.assembly.AssemblyNgMotion;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Two lanes of rollers, a press and a swinging arm each, driven by the block
 * entity's motion phase; the second lane runs half a cycle behind the first.
 * Strip lights and lamps scale with the motion speed.
 */
public class AssemblyNgRenderer extends GeoBlockRenderer<AssemblyNgBlockEntity, BlockEntityRenderState> {
	/**@param speed motion speed; drives the lights. */
	public record Scene(double phase, double speed) {
	}

	/**
	 * Carries the motion phase and speed from the capture step to the bone pass.
	 */
	public static final DataTicket<Scene> SCENE = DataTicket.create("ouka_assembly_ng_scene", Scene.class);

	/** rollers per lane. */
	static final int STATIONS = 8;

	/**
	 * Index 0 is lane a and index 1 is lane b; PRESS, ARM and ROLL follow the same order.
	 */
	static final String[] LANES = { "a", "b" };
	static final String[] PRESS = { "press_a", "press_b" };
	static final String[] ARM = { "arm_a", "arm_b" };

	/** Roller bone names per lane. */
	static final String[][] ROLL = { roll("a"), roll("b") };

	private static String[] roll(String lane) {
		var names = new String[STATIONS];
		for (int i = 0; i < STATIONS; i++)
			names[i] = "roll_" + lane + "_" + i;
		return names;
	}

	static final double PITCH_PX = 16;

	static final double PRESS_STROKE_PX = 8;

	/** Light bones; hidden when the line is (nearly) standing still. */
	static final String[] GLOW = {
		"strip_w_on", "strip_e_on", "lamp_in_on", "lamp_out_on",
	};

	/** full swing of the arms, in degrees. */
	static final double ARM_DEGREES = 25;

	/**
	 * Below this glow the light bones are hidden; at or above it they are scaled by the glow
	 * value, never below this floor.
	 */
	static final double GLOW_OFF = 0.02;

	public AssemblyNgRenderer(BlockEntityRendererProvider.Context context) {
		super(context, new AssemblyNgModel());
		buildCallbacks();
	}

	// advances the block entity's motion to the render time
	@Override
	public void captureDefaultRenderState(AssemblyNgBlockEntity be, Void related, BlockEntityRenderState state, float partialTick) {
		super.captureDefaultRenderState(be, related, state, partialTick);
		// Without a level the time is 0; otherwise it is game time plus the partial tick, so the
		// motion is fractional.
		var time = be.getLevel() == null ? 0 : (double) be.getLevel().getGameTime() + partialTick;
		// This advances the motion held by the block entity itself, so the capture step changes
		// that state as well as reading it.
		be.motion().update(time, be.targetSpeed());
		state.addGeckolibData(SCENE, new Scene(be.motion().phase(), be.motion().speed()));
	}

	/** One callback per bone/state, built ONCE: the per-frame path only
	 * refreshes these inputs for the lambdas to read. */
	private final double[] pressDrop = new double[LANES.length];
	private final double[] armTilt = new double[LANES.length];
	private final double[] rollShift = new double[LANES.length];
	private final java.util.List<Consumer<BoneSnapshot>> pressCallbacks = new java.util.ArrayList<>(LANES.length);
	private final java.util.List<Consumer<BoneSnapshot>> armCallbacks = new java.util.ArrayList<>(LANES.length);
	/**
	 * Roller callbacks are stored lane by lane, so lane l and station i sit at index l * STATIONS
	 * + i.
	 */
	private final java.util.List<Consumer<BoneSnapshot>> rollCallbacks = new java.util.ArrayList<>(LANES.length * STATIONS);
	private final java.util.List<Consumer<BoneSnapshot>> glowCallbacks = new java.util.ArrayList<>(GLOW.length);

	private double glow;

	private void buildCallbacks() {
		for (var bone = 0; bone < GLOW.length; bone++)
			glowCallbacks.add(b -> {
				b.skipRender(glow < GLOW_OFF);
				var k = (float) Math.max(GLOW_OFF, glow);
				b.setScale(k, k, k);
			});

		for (var lane = 0; lane < LANES.length; lane++) {
			final var l = lane;

			pressCallbacks.add(b -> b.setTranslation(0, (float) -pressDrop[l], 0));
			armCallbacks.add(b -> b.setRotation((float) armTilt[l], 0, 0));

			for (var i = 0; i < STATIONS; i++) {
				final var station = i;

				rollCallbacks.add(b -> b.setTranslation(0, 0, (float) rollOffset(l, station)));
			}
		}
	}

	/** Offset of a roller from its rest position; the lane wraps every
	 * 128 px (eight pitches). */
	private double rollOffset(int lane, int i) {
		// With shift 20 px roller 7 is at (112 + 20) % 128 = 4, so its offset is -4 + 112 = 108
		// px.
		var pos = (i * PITCH_PX + rollShift[lane]) % 128;

		return -pos + i * PITCH_PX;
	}

	@Override
	public void adjustModelBonesForRender(RenderPassInfo<BlockEntityRenderState> info, BoneSnapshots snapshots) {
		super.adjustModelBonesForRender(info, snapshots);

		var scene = info.getGeckolibData(SCENE);
		if (scene == null)
			return;

		var frac = scene.phase() / (Math.PI * 2); // revolutions
		for (var lane = 0; lane < LANES.length; lane++) {
			// the second lane runs half a cycle behind the first
			var f = lane == 0 ? frac : frac + 0.5;

			pressDrop[lane] = AssemblyNgMotion.pressDepth(f) * PRESS_STROKE_PX;
			// armSwing minus 0.5 centres the swing, so the arm tilts ARM_DEGREES/2 either way from
			// rest.
			armTilt[lane] = Math.toRadians(ARM_DEGREES * (AssemblyNgMotion.armSwing(f) - 0.5));

			rollShift[lane] = frac * PITCH_PX;
		}

		// Any speed above 1 still gives full-size lights.
		glow = Math.clamp(scene.speed(), 0, 1);

		for (var bone = 0; bone < GLOW.length; bone++)
			snapshots.ifPresent(GLOW[bone], glowCallbacks.get(bone));

		for (var lane = 0; lane < LANES.length; lane++) {
			snapshots.ifPresent(PRESS[lane], pressCallbacks.get(lane));
			snapshots.ifPresent(ARM[lane], armCallbacks.get(lane));
			for (var i = 0; i < STATIONS; i++)
				snapshots.ifPresent(ROLL[lane][i], rollCallbacks.get(lane * STATIONS + i));
		}
	}
}
