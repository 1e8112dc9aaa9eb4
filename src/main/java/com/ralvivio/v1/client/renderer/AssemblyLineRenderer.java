package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.model.AssemblyLineModel;
import com.ralvivio.v1.industry.assembly.AssemblyBones;
import com.ralvivio.v1.industry.assembly.AssemblyCycle;
import com.ralvivio.v1.industry.assembly.AssemblyGeometry;
import com.ralvivio.v1.industry.assembly.AssemblyJob;
import com.ralvivio.v1.industry.assembly.AssemblyLine;
import com.ralvivio.v1.industry.assembly.AssemblyLineBlockEntity;
import com.ralvivio.v1.industry.assembly.AssemblyMotions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the assembly line's model, then draws the scrolling belt and the
 * items resting at the stations, carried by the arm, ejected or waiting on
 * the tray.
 */
public class AssemblyLineRenderer extends GeoBlockRenderer<AssemblyLineBlockEntity, BlockEntityRenderState> {
	/**
	 * Block entities further than this many blocks from the camera are not drawn; getViewDistance
	 * returns it.
	 */
	public static final int VIEW_DISTANCE = 96;

	/**
	 * Belt texture; one tile spans one hop of 0.72 along z, as drawBelt maps it.
	 */
	public static final Identifier BELT = OukaMod.id("textures/block/precision_assembly_line_belt.png");

	public static final float ITEM_SCALE = 0.3F;

	static final double TRAY_WAITING_OFFSET = 0.0;

	/** Arm and press state handed to {@link AssemblyBones} for one frame. */
	public record Pose(double tick, boolean pick, boolean weld, boolean fasten, boolean presses, boolean pressed) {
		static final Pose REST = new Pose(0.0, false, false, false, false, false);
	}

	/** An item to draw, in the line's local frame; flat items lie on the deck. */
	record Placed(ItemStackRenderState item, double x, double y, double z, boolean flat) {
	}

	/**
	 * Everything submit needs for one frame, captured ahead of time so that drawing never reads
	 * the block entity.
	 */
	public record Scene(Pose pose, double beltShift, List<Placed> items, Direction facing) {
	}

	public static final DataTicket<Scene> SCENE = DataTicket.create("ouka_assembly_scene", Scene.class);

	private final ItemModelResolver itemModelResolver;

	public AssemblyLineRenderer(BlockEntityRendererProvider.Context context) {
		super(context, new AssemblyLineModel());
		itemModelResolver = context.itemModelResolver();
		withRenderLayer(AutoGlowingGeoLayer::new);
	}

	/**
	 * Builds the arm and press flags for one frame; a tick below 1.0 holds all arms still and
	 * takes the press state from pressedNow instead of pressedBefore.
	 */
	public static Pose poseAt(double tick, AssemblyLine<AssemblyJob> line) {
		// before the first tick of a cycle no arm moves
		if (tick < 1.0)
			return new Pose(tick, false, false, false, false, line.pressedNow());
		return new Pose(tick, line.armActive(2), line.armActive(1), line.armActive(3), line.presses(),
				line.pressedBefore());
	}

	/** Z of a station's item: it trails its station until the first tick, then leads it by the rest of the hop. */
	public static double stationZ(int station, double tick) {
		// The fraction of the hop already covered, taken from AssemblyCycle.index; both branches
		// below scale it by the 0.72 hop length.
		var index = AssemblyCycle.index(tick);
		// Before tick 1 the item sits index * 0.72 behind its station; from tick 1 on it sits (1 -
		// index) * 0.72 ahead, so with index 0.25 it is 0.54 ahead.
		return tick < 1.0 ? AssemblyGeometry.stationZ(station) - index * 0.72
				: AssemblyGeometry.stationZ(station) + (1.0 - index) * 0.72;
	}

	@Override
	public void captureDefaultRenderState(AssemblyLineBlockEntity be, Void related, BlockEntityRenderState state,
			float partialTick) {
		super.captureDefaultRenderState(be, related, state, partialTick);
		// The phase is read once so that the pose, the item positions and the belt shift all agree
		// within the frame.
		var tick = be.renderPhase(partialTick);
		var line = be.line();
		var pose = poseAt(tick, line);
		var items = new ArrayList<Placed>();
		// Stations are 0 to 3; empty stations add nothing, so the item list may be shorter than
		// four.
		for (int station = 0; station < 4; station++) {
			var job = line.station(station);
			if (job == null)
				continue;
			// the last station shows the finished result once it has been pressed
			var shown = station == 3 && line.pressedNow() ? job.result() : job.shownPart();
			// The station number is passed as the seed, so items at different stations vary their
			// models independently.
			place(items, be, shown, 0.22, 0.5625, stationZ(station, tick), station);
		}
		var carried = line.carried();
		// The carried part shows only from tick 1: it rests at z 0.25 until tick 5, then follows
		// arm 2.
		if (carried != null && tick >= 1.0) {
			if (tick < 5.0) {
				place(items, be, carried.shownPart(), 0.22, 0.5625, 0.25, 4);
			} else {
				// held at the tip of arm 2
				var base = AssemblyMotions.base(2);
				var tip = AssemblyMotions.target(2, tick, true);
				// The item position is the arm's base plus its tip offset at this tick.
				place(items, be, carried.shownPart(), base[0] + tip[0], base[1] + tip[1], base[2] + tip[2], 4);
			}
		}
		var ejected = line.ejected();
		// The ejected result is drawn from tick 1 up to, but not including, tick 24, sliding from
		// z -3.33 by the remaining part of the hop.
		if (ejected != null && tick >= 1.0 && tick < 24.0) {
			var z = -3.33 + (1 - AssemblyCycle.index(tick)) * 0.72;
			place(items, be, ejected.result(), 0.22, 0.5625, z, 5);
		}
		// while the arm grips the carried part the tray is drawn empty
		var gripping = carried != null && tick >= 1.0 && tick < 8.0;
		// Seed 6 keeps the tray item distinct from the station items (0 to 3), the carried item
		// (4) and the ejected item (5).
		if (!be.tray().isEmpty() && !gripping)
			place(items, be, be.tray(), 0.22, 0.5625, 0.25, 6);
		// an idle line at phase zero shows the belt unshifted
		var shift = be.running() || tick > 0 ? AssemblyCycle.index(tick) : 0.0;
		state.addGeckolibData(SCENE, new Scene(pose, shift, items, be.facing()));
	}

	private void place(List<Placed> items, AssemblyLineBlockEntity be, ItemStack stack, double x, double y, double z,
			int seed) {
		// An empty stack adds nothing to the list.
		if (stack.isEmpty())
			return;
		var item = new ItemStackRenderState();
		// The model seed mixes the block position with the slot seed, so identical stacks on
		// different lines or slots can pick different variants.
		itemModelResolver.updateForTopItem(item, stack, ItemDisplayContext.FIXED, be.getLevel(), null,
				(int) be.getBlockPos().asLong() + seed);
		// Items that do not use block lighting are drawn lying flat on the deck.
		items.add(new Placed(item, x, y, z, !item.usesBlockLight()));
	}

	@Override
	public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> passInfo) {
		super.adjustRenderPose(passInfo);

		var scene = passInfo.getGeckolibData(SCENE);
		// Without captured scene data the arms fall back to REST, which is tick 0 with every flag
		// false.
		var pose = scene == null ? Pose.REST : scene.pose();

		passInfo.addBoneUpdater((pass, bones) -> AssemblyBones.pose(pose.tick(), pose.pick(), pose.weld(),
				pose.fasten(), pose.presses(), pose.pressed(),
				new AssemblyBones.Sink() {
					@Override public void rotation(String bone, double x, double y, double z) {
						// AssemblyBones supplies degrees; GeckoLib bones take radians.
						bones.ifPresent(bone, b -> b.setRotation(
								(float) Math.toRadians(x), (float) Math.toRadians(y), (float) Math.toRadians(z)));
					}
					@Override public void position(String bone, double x, double y, double z) {
						// x is mirrored for GeckoLib's bone offsets
						bones.ifPresent(bone, b -> b.setTranslation((float) -x, (float) y, (float) z));
					}
				}));
	}

	@Override
	public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		super.submit(state, poseStack, collector, camera);
		var scene = state.getGeckolibData(SCENE);
		if (scene == null)
			return;
		// Everything below is drawn in the line's local frame and popped once at the end, so the
		// stack stays balanced.
		poseStack.pushPose();
		// turn the line's local frame onto the block's facing
		poseStack.translate(0.5f, 0, 0.5f);
		// Rotates by 180 degrees minus the facing's yaw about the block centre.
		poseStack.rotateDegrees(Axis.YP, 180.0f - scene.facing().toYRot());
		var light = state.lightCoords;
		var belt = RenderTypes.entityCutout(BELT);
		// one hop of 0.72 is one full texture tile, so the stripes keep their phase
		collector.submitCustomGeometry(poseStack, belt, (p, consumer) ->
				drawBelt(p, consumer, scene.beltShift(), light));
		// Each item push is matched by its own pop, so every item's transform is independent of
		// the one before.
		for (var placed : scene.items()) {
			if (placed.item().isEmpty())
				continue;
			poseStack.pushPose();
			poseStack.translate((float) placed.x(), (float) placed.y(), (float) placed.z());
			if (placed.flat()) {
				// lie on the deck, lifted slightly against z-fighting
				poseStack.translate(0, 0.01f, 0);
				poseStack.rotateDegrees(Axis.XP, 90.0f);
				poseStack.scale(0.3f, 0.3f, 0.3f);
			} else {
				// Items standing upright are lifted 0.15 above their anchor before scaling.
				poseStack.translate(0, .15f, 0);
				poseStack.scale(0.3f, 0.3f, 0.3f);
			}
			placed.item().submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
			poseStack.popPose();
		}
		poseStack.popPose();
	}

	/** Draws the belt from z -0.2 to -3.46 as quads, split wherever the texture tile wraps. */
	static void drawBelt(PoseStack.Pose p, VertexConsumer consumer, double shift, int light) {
		// The y value matches the 0.5625 height used for the items on the deck.
		var y = 0.5625f;
		var ax = 0.02f;
		var bx = 0.42f;
		var z0 = -0.2;
		var zEnd = -3.46;
		var start = -shift;
		// The belt length in texture tiles: (-0.2 - -3.46) / 0.72 is about 4.53 tiles.
		var end = start + (z0 - zEnd) / 0.72;
		var u = start;
		// The 1e-9 slack stops a leftover rounding sliver from producing a zero-length quad or an
		// extra one at a tile boundary.
		while (u < end - 1e-9) {
			var tile = Math.floor(u + 1e-9);
			var next = Math.min(tile + 1, end);
			// z goes down by 0.72 per tile along the belt; with shift 0.3 the first quad spans v
			// 0.7 to 1 and ends 0.216 past z0.
			var za = (float) (z0 - (u - start) * 0.72);
			var zb = (float) (z0 - (next - start) * 0.72);
			var vA = (float) (u - tile);
			var vB = (float) (next - tile);
			// The four corners run from the a-edge to the b-edge at za and then back at zb, giving
			// one quad per tile segment.
			vertex(consumer, p, ax, y, za, 0, vA, light);
			vertex(consumer, p, bx, y, za, 1, vA, light);
			vertex(consumer, p, bx, y, zb, 1, vB, light);
			vertex(consumer, p, ax, y, zb, 0, vB, light);
			u = next;
		}
	}

	private static void vertex(VertexConsumer consumer, PoseStack.Pose p, float x, float y, float z, float u, float v, int light) {
		// White colour, no overlay and an upward normal; only the light varies.
		consumer.addVertex(p, x, y, z).setColor(-1).setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
	}

	/**
	 * Drawn even when the block itself is off screen, so a model reaching past its block does not
	 * vanish.
	 */
	public boolean shouldRenderOffScreen() {
		return true;
	}

	public int getViewDistance() {
		return VIEW_DISTANCE;
	}
}
