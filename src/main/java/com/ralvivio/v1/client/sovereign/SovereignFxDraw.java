/*
 * At level render, collect clears the drawn counts, leaves early when SovereignFxState holds
 * nothing or there is no camera, then prepare writes every visible disc and decal,
 * camera-relative, into the static vertex and colour arrays. One custom-geometry node is submitted
 * per kind that has anything to draw; its emitter reads those arrays and counts when the geometry
 * is emitted later, so they must stay untouched until then. The crack render type is built on
 * first use and reused.
 */
package com.ralvivio.v1.client.sovereign;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.render.OukaRenderTypes;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the sovereign's one-shot field discs and crack decals. Lifetime is owned by
 * {@link SovereignFxState}; this class turns the live entries into camera-relative vertices
 * each frame and submits them.
 */
public final class SovereignFxDraw {

	/**
	 * A decal stays fully opaque for 40 ticks, then fades over the next 20 and is gone by age 60.
	 */
	static final int SOLID_DECAL_TICKS = 40;
	static final float DECAL_HALF = 2.2f;
	/**
	 * Half-size is 2.2 × (0.6 + 0.4 × scale): 1.32 blocks at scale 0, 2.2 at scale 1.
	 */
	static final float DECAL_MIN_SHARE = 0.6f;
	static final float DECAL_STRENGTH_SHARE = 0.4f;
	/** A hair above the floor, so the quad never loses a coplanar fight. */
	static final float DECAL_LIFT = 0.02f;
	/**
	 * Room for 16 discs and 8 decals; prepare writes one slot per live entry without a bound
	 * check, so the state's counts must stay within these.
	 */
	static final float[] DISC_VERTS = new float[16 * SovereignFxGeometry.HEX_FLOATS];
	static final int[] DISC_ARGB = new int[16];
	static final float[] DECAL_VERTS = new float[8 * SovereignFxGeometry.QUAD_FLOATS];
	static final int[] DECAL_ARGB = new int[8];

	/**
	 * One emitter per kind, reused every frame.
	 */
	private static final SubmitNodeCollector.CustomGeometryRenderer DISC_EMITTER = SovereignFxDraw::emitDiscs;
	private static final SubmitNodeCollector.CustomGeometryRenderer DECAL_EMITTER = SovereignFxDraw::emitDecals;

	private static @Nullable RenderType crackType;
	private static int discsDrawn;
	private static int decalsDrawn;

	private SovereignFxDraw() {
	}

	public static void collect(LevelRenderContext context) {
		// Zeroed before the early returns so the getters and emitters never report an earlier
		// frame.
		discsDrawn = 0;
		decalsDrawn = 0;
		if (SovereignFxState.discCount == 0 && SovereignFxState.decalCount == 0) {
			return;
		}
		CameraRenderState cameraState = context.levelState().cameraRenderState;
		if (cameraState == null) {
			return;
		}
		Vec3 camera = cameraState.pos;
		prepare(camera.x, camera.y, camera.z, context.levelState().worldPartialTicks);
		if (discsDrawn > 0) {
			context.submitNodeCollector().submitCustomGeometry(
					context.poseStack(), OukaRenderTypes.SHELTER_FIELD, DISC_EMITTER);
		}
		if (decalsDrawn > 0) {
			RenderType type = crackType;
			if (type == null) {
				type = RenderTypes.entityTranslucent(SovereignAssets.CRACK);
				crackType = type;
			}
			context.submitNodeCollector().submitCustomGeometry(
					context.poseStack(), type, DECAL_EMITTER);
		}
	}

	static void prepare(double camX, double camY, double camZ, float partial) {
		int discs = 0;
		for (int i = 0; i < SovereignFxState.discCount; i++) {
			// A disc fades out over ten ticks.
			float progress = (SovereignFxState.DISC_AGE[i] + partial) / 10f;
			float alpha = 1f - progress;
			if (alpha <= 0f) {
				continue;
			}
			// Subtracting the camera in double before the geometry casts to float keeps vertices
			// precise far from the world origin.
			SovereignFxGeometry.hexDisc(SovereignFxState.DISC_X[i] - camX, SovereignFxState.DISC_Y[i] - camY,
					SovereignFxState.DISC_Z[i] - camZ, SovereignFxState.DISC_NX[i], SovereignFxState.DISC_NY[i],
					SovereignFxState.DISC_NZ[i], SovereignFxGeometry.DISC_RADIUS, DISC_VERTS,
					discs * SovereignFxGeometry.HEX_FLOATS);
			DISC_ARGB[discs] = ((int) (Math.min(alpha, 1f) * 255f)) << 24
					| (SovereignFxState.DISC_RGB[i] & 0xFFFFFF);
			discs++;
		}
		discsDrawn = discs;

		int decals = 0;
		int fade = 20;
		for (int i = 0; i < SovereignFxState.decalCount; i++) {
			float age = SovereignFxState.DECAL_AGE[i];
			// The partial tick only counts once fading: age 50 with partial 0.25 gives 1 -
			// 10.25/20 = 0.4875, an alpha byte of 124.
			float alpha = age < SOLID_DECAL_TICKS ? 1f : 1f - (age - SOLID_DECAL_TICKS + partial) / fade;
			if (alpha <= 0f) {
				continue;
			}
			float half = DECAL_HALF * (DECAL_MIN_SHARE + DECAL_STRENGTH_SHARE * SovereignFxState.DECAL_SCALE[i]);
			SovereignFxGeometry.decalQuad(SovereignFxState.DECAL_X[i] - camX,
					SovereignFxState.DECAL_Y[i] - camY + DECAL_LIFT, SovereignFxState.DECAL_Z[i] - camZ,
					half, SovereignFxState.DECAL_YAW[i], DECAL_VERTS, decals * SovereignFxGeometry.QUAD_FLOATS);
			DECAL_ARGB[decals] = ((int) (Math.min(alpha, 1f) * 255f)) << 24 | 0xFFFFFF;
			decals++;
		}
		decalsDrawn = decals;
	}

	static void emitDiscs(PoseStack.Pose pose, VertexConsumer consumer) {
		for (int k = 0; k < discsDrawn; k++) {
			int argb = DISC_ARGB[k];
			int base = k * SovereignFxGeometry.HEX_FLOATS;
			// Twelve vertices per disc: three rhombi of an apex and three corners.
			int verts = (SovereignFxGeometry.HEX_FLOATS / 5);
			for (int v = 0; v < verts; v++) {
				int at = base + v * 5;
				consumer.addVertex(pose, DISC_VERTS[at], DISC_VERTS[at + 1], DISC_VERTS[at + 2])
						.setUv(DISC_VERTS[at + 3], DISC_VERTS[at + 4])
						.setColor(argb);
			}
		}
	}

	static void emitDecals(PoseStack.Pose pose, VertexConsumer consumer) {
		for (int k = 0; k < decalsDrawn; k++) {
			int argb = DECAL_ARGB[k];
			int base = k * SovereignFxGeometry.QUAD_FLOATS;
			// The translucent entity type needs overlay, light and a normal per vertex; the normal
			// points straight up, since decals lie flat on the floor.
			for (int v = 0; v < 4; v++) {
				int at = base + v * 5;
				consumer.addVertex(pose, DECAL_VERTS[at], DECAL_VERTS[at + 1], DECAL_VERTS[at + 2])
						.setColor(argb)
						.setUv(DECAL_VERTS[at + 3], DECAL_VERTS[at + 4])
						.setOverlay(OverlayTexture.NO_OVERLAY)
						.setLight(15728880)
						.setNormal(pose, 0f, 1f, 0f);
			}
		}
	}

	/**
	 * Counts from the most recent collect.
	 */
	public static int discsDrawn() {
		return discsDrawn;
	}

	public static int decalsDrawn() {
		return decalsDrawn;
	}
}
