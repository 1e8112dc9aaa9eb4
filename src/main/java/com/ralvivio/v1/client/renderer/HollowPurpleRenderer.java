/*
 * Draws the Hollow Purple entity as layered translucent geometry: a near-white core sphere, a
 * purple shell, five counter-spinning rings and eighteen tapered veins. The spheres read shared
 * sine/cosine tables built once in the static block. extractRenderState copies entity data into
 * State, and submit then takes one of three paths. Nuke mode goes to drawNuke, which runs a
 * charge, detonation and fade timeline and also queues a HollowNukeSphere frame. A released,
 * uncollided Purple draws nothing extra. Otherwise the four layers are drawn at a clamped scale,
 * and every path ends in super.submit.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.render.HollowNukeSphere;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.limitless.entity.HollowPurpleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class HollowPurpleRenderer
		extends EntityRenderer<HollowPurpleEntity, HollowPurpleRenderer.State> {
	/**
	 * Sphere mesh resolution, so each sphere is 48 × 144 = 6912 grid cells.
	 */
	private static final int LATITUDE_SEGMENTS = 48;
	private static final int LONGITUDE_SEGMENTS = 144;
	/**
	 * Collided Purples are drawn 25% larger than their clamped scale.
	 */
	private static final float COMBINED_PURPLE_SCALE_MULTIPLIER = 1.25F;

	/**
	 * Each table has SEGMENTS + 1 entries because sphere() reads index latitude + 1 and longitude
	 * + 1 on the last row and column.
	 */
	private static final float[] LATITUDE_SIN = new float[LATITUDE_SEGMENTS + 1];
	private static final float[] LATITUDE_COS = new float[LATITUDE_SEGMENTS + 1];
	private static final float[] LONGITUDE_SIN = new float[LONGITUDE_SEGMENTS + 1];
	private static final float[] LONGITUDE_COS = new float[LONGITUDE_SEGMENTS + 1];
	private static final int VEIN_COUNT = 18;

	static {
		for (int latitude = 0; latitude <= LATITUDE_SEGMENTS; latitude++) {
			// Theta runs from -π/2 (south pole) at index 0 to +π/2 (north pole) at index 48, so
			// index 24 is the equator.
			float theta = -1.5707964F + 3.1415927F * latitude / LATITUDE_SEGMENTS;
			LATITUDE_SIN[latitude] = Mth.sin(theta);
			LATITUDE_COS[latitude] = Mth.cos(theta);
		}
		for (int longitude = 0; longitude <= LONGITUDE_SEGMENTS; longitude++) {
			// Phi runs from 0 to 2π, so entry 144 repeats entry 0 and the last column of cells
			// closes the seam.
			float phi = 6.2831855F * longitude / LONGITUDE_SEGMENTS;
			LONGITUDE_SIN[longitude] = Mth.sin(phi);
			LONGITUDE_COS[longitude] = Mth.cos(phi);
		}
	}

	public HollowPurpleRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(HollowPurpleEntity entity, State state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// These copies are all that submit and drawNuke see, because they read State rather than
		// the entity.
		state.scale = entity.getPurpleVisualScale();
		state.released = entity.isReleased();
		state.releasedTicks = entity.getReleasedTicks();
		// The stored value comes from HollowNukeSphere.partialTickForTest rather than the raw
		// partialTick, and every timing below reads this field.
		state.partialTick = HollowNukeSphere.partialTickForTest(partialTick);
		state.nuke = entity.isNukeMode();
		state.collided = hasCollidedIntoPurple(entity);
		state.centre = entity.centre();
		// The offset from the entity position to its centre lets drawNuke move the pose origin,
		// which sits at the entity position, onto the centre.
		state.centreOffset = state.centre.subtract(entity.position());
	}

	static boolean hasCollidedIntoPurple(HollowPurpleEntity entity) {
		return entity.hasCollidedIntoPurple();
	}

	/**
	 * Clamps to 0.03–4.0, then applies the collided multiplier. For example, scale 5 when collided
	 * gives 4.0 × 1.25 = 5.0, and scale 0.01 when not collided gives 0.03.
	 */
	static float visualScale(float scale, boolean collided) {
		float clampedScale = Mth.clamp(scale, 0.03F, 4.0F);
		return collided ? clampedScale * COMBINED_PURPLE_SCALE_MULTIPLIER : clampedScale;
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
		// Nuke mode is checked first, so it wins over the released and collided flags.
		if (state.nuke) {
			drawNuke(state, pose, nodes);
			super.submit(state, pose, nodes, camera);
			return;
		}
		if (state.released && !state.collided) {
			// Released, uncollided Purple only draws the base entity marker.
			super.submit(state, pose, nodes, camera);
			return;
		}
		float radius = visualScale(state.scale, state.collided);
		// Before release the factor is 1. After release it stays 0 until tick 40, then eases to 1
		// by tick 48. At 44 ticks, (44 − 40) / 8 = 0.5 and smooth gives 0.5, so the size factor
		// below is lerp(0.5, 0.52, 1) = 0.76.
		float nukePreview = state.released
				? smooth(Mth.clamp((state.releasedTicks + state.partialTick - 40.0F) / 8.0F, 0.0F, 1.0F))
				: smooth(1.0F);
		// Before release the age is only the partial tick, so the ring spin and vein sway do not
		// advance.
		float age = (state.released ? state.releasedTicks : 0) + state.partialTick;
		// The radius is floored at 0.18 and then scaled by 52%–100% according to nukePreview. For
		// example, radius 1 with nukePreview 1 gives 0.92.
		float actualScale = Math.max(0.18F, radius * 0.92F) * Mth.lerp(nukePreview, 0.52F, 1.0F);
		pose.pushPose();
		pose.translate(0.0D, HollowPurpleEntity.visualYOffset(radius), 0.0D);
		// The layers are drawn at 0.52 (core), 1.0 (shell), 1.12 (rings) and 1.55 (veins) times
		// actualScale, all about the lifted origin.
		nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
				(PoseStack.Pose vertexPose, VertexConsumer consumer) -> drawCore(vertexPose, consumer, actualScale * 0.52F, nukePreview));
		nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
				(PoseStack.Pose vertexPose, VertexConsumer consumer) -> drawShell(vertexPose, consumer, actualScale, nukePreview));
		nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
				(PoseStack.Pose vertexPose, VertexConsumer consumer) -> drawRings(vertexPose, consumer, actualScale * 1.12F, age, nukePreview));
		nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
				(PoseStack.Pose vertexPose, VertexConsumer consumer) -> drawVeins(vertexPose, consumer, actualScale * 1.55F, age, nukePreview));
		// The pose is popped before super.submit, so the base marker is not shifted by the lift.
		pose.popPose();
		super.submit(state, pose, nodes, camera);
	}

	/**
	 * Draws the nuke core with the regular core, shell, ring and vein primitives and
	 * queues a frame for the pooled nuke sphere.
	 */
	public static void drawNuke(State state, PoseStack pose, SubmitNodeCollector nodes) {
		// Timeline in ticks since release: charge over 0–20, blast over 20–80 and fade over
		// 80–100.
		Minecraft minecraft = Minecraft.getInstance();
		float partial = state.partialTick;
		float age = state.releasedTicks + partial;
		float chargeProgress = smooth(Mth.clamp(age / 20.0F, 0.0F, 1.0F));
		float detonationAge = Math.max(0.0F, age - 20.0F);
		float primaryBlastProgress = Mth.clamp(detonationAge / 60.0F, 0.0F, 1.0F);
		// Ease-out with exponent 2.65. At age 50 the blast progress is 0.5, giving 1 − 0.5^2.65 ≈
		// 0.84.
		float explosiveProgress = 1.0F - (float) Math.pow(1.0F - Mth.clamp(primaryBlastProgress, 0.0F, 1.0F), 2.65D);
		float fadeProgress = Mth.clamp((detonationAge - 60.0F) / 20.0F, 0.0F, 1.0F);
		float fade = 1.0F - smooth(fadeProgress);
		float chargeRadius = Mth.lerp(chargeProgress, 1.3F, 1.72F);
		// The blast radius goes only into the queued sphere frame. At age 50 it is about 2.4 +
		// 0.84 × 21.6 ≈ 20.6.
		float radius = Mth.lerp(explosiveProgress, 2.4F, 24.0F);
		// The local layers use the charge radius until tick 20, then grow from 2.3 to 5.2 and
		// shrink to 72% during the fade. At age 50 this is about 4.74.
		float measuredRadius = age <= 20.0F
				? chargeRadius
				: Mth.lerp(explosiveProgress, 2.3F, 5.2F) * Mth.lerp(fadeProgress, 1.0F, 0.72F);
		// Phase 0 is before detonation, 1 is the first 20 ticks after it, 2 is the next 20, and 3
		// is everything later.
		float phase = detonationAge <= 0.0F ? 0.0F
				: detonationAge <= 20.0F ? 1.0F
				: detonationAge <= 40.0F ? 2.0F : 3.0F;
		// The flash starts at 1 right after detonation and eases to 0 by 13 ticks in.
		float detonationFlash = detonationAge <= 0.0F ? 0.0F
				: 1.0F - smooth(Mth.clamp(detonationAge / 13.0F, 0.0F, 1.0F));
		// The base of 0.94 can rise to at most 1.62 before fade scales it, so the intensity can
		// exceed 1.
		float intensity = (0.94F + chargeProgress * 0.08F + explosiveProgress * 0.28F + detonationFlash * 0.32F) * fade;
		// The shader uses world game time when a level is loaded and falls back to the age
		// otherwise.
		float shaderTime = (minecraft.level == null ? age : minecraft.level.getGameTime() + partial) * 0.05F;
		// The plasma fades in while charging and fades out after tick 80.
		float plasmaAlpha = age <= 20.0F ? chargeProgress : fade;
		Vec3 drawOffset = state.centreOffset;
		pose.pushPose();
		// Draws around the entity centre rather than its position, using the offset captured in
		// extractRenderState.
		pose.translate(drawOffset.x, drawOffset.y, drawOffset.z);
		nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
				(PoseStack.Pose vertexPose, VertexConsumer consumer) -> drawCore(vertexPose, consumer, measuredRadius * 0.52F, plasmaAlpha));
		nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
				(PoseStack.Pose vertexPose, VertexConsumer consumer) -> drawShell(vertexPose, consumer, measuredRadius, plasmaAlpha));
		nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
				(PoseStack.Pose vertexPose, VertexConsumer consumer) -> drawRings(vertexPose, consumer, measuredRadius * 1.12F, age, plasmaAlpha));
		nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
				(PoseStack.Pose vertexPose, VertexConsumer consumer) -> drawVeins(vertexPose, consumer, measuredRadius * 1.55F, age, plasmaAlpha));
		pose.popPose();
		// The frame is queued after popPose and carries the world-space centre, so it does not
		// depend on this pose.
		HollowNukeSphere.enqueue(new HollowNukeSphere.Frame(
				state.centre, age, primaryBlastProgress, chargeProgress, explosiveProgress, fade,
				chargeRadius, radius, measuredRadius, phase, intensity, shaderTime));
	}

	@Override
	public boolean shouldRender(HollowPurpleEntity entity, Frustum frustum, double x, double y, double z, float partialTick) {
		// The drawn sphere reaches beyond the entity bounds, so it is never culled.
		return true;
	}

	private static void drawCore(PoseStack.Pose pose, VertexConsumer consumer, float radius, float intensity) {
		// The core alpha is 210 × intensity, capped at 230. For example, intensity 1.2 gives 252,
		// which is clamped to 230.
		sphere(pose, consumer, radius, 255, 245, 255, alpha(210.0F * intensity, 230));
	}

	private static void drawShell(PoseStack.Pose pose, VertexConsumer consumer, float radius, float intensity) {
		// The shell stays fainter, at 92 × intensity capped at 120.
		sphere(pose, consumer, radius, 176, 56, 255, alpha(92.0F * intensity, 120));
	}

	/**
	 * Emits four consecutive vertices per grid cell, in the order (lat, lon), (lat, lon+1),
	 * (lat+1, lon+1), (lat+1, lon), which is 27648 vertices per sphere.
	 */
	private static void sphere(PoseStack.Pose pose, VertexConsumer consumer, float radius, int red, int green, int blue, int alpha) {
		for (int latitude = 0; latitude < LATITUDE_SEGMENTS; latitude++) {
			for (int longitude = 0; longitude < LONGITUDE_SEGMENTS; longitude++) {
				sphereVertex(pose, consumer, radius, latitude, longitude, red, green, blue, alpha);
				sphereVertex(pose, consumer, radius, latitude, longitude + 1, red, green, blue, alpha);
				sphereVertex(pose, consumer, radius, latitude + 1, longitude + 1, red, green, blue, alpha);
				sphereVertex(pose, consumer, radius, latitude + 1, longitude, red, green, blue, alpha);
			}
		}
	}

	private static void sphereVertex(PoseStack.Pose pose, VertexConsumer consumer, float radius, int latitude, int longitude, int red, int green, int blue, int alpha) {
		// Spherical to Cartesian with y up. Latitude index 0 gives y = −radius.
		float x = LONGITUDE_COS[longitude] * LATITUDE_COS[latitude] * radius;
		float y = LATITUDE_SIN[latitude] * radius;
		float z = LONGITUDE_SIN[longitude] * LATITUDE_COS[latitude] * radius;
		vertex(pose, consumer, x, y, z, red, green, blue, alpha);
	}

	private static void drawRings(PoseStack.Pose pose, VertexConsumer consumer, float radius, float age, float intensity) {
		int ringAlpha = alpha(150.0F * intensity, 180);
		// The band half-width is 2.6% of the radius, with a minimum of 0.018.
		float thickness = Math.max(0.018F, radius * 0.026F);
		for (int ring = -2; ring <= 2; ring++) {
			// Rings sit 0.18 × radius apart and bob by up to 2.5% of the radius. For example,
			// radius 1 and ring 2 give centreY ≈ 0.36, so ringRadius = √(1 − 0.1296) ≈ 0.933.
			float centreY = ring * radius * 0.18F + Mth.sin(age * 0.18F + ring) * radius * 0.025F;
			// The ring radius is the sphere's cross-section at centreY. The max(0) guard stops a
			// negative value reaching sqrt when the bob pushes |centreY| past the radius.
			float ringRadius = (float) Math.sqrt(Math.max(0.0F, radius * radius - centreY * centreY));
			// Neighbouring rings spin in opposite directions.
			float direction = ring % 2 == 0 ? 1.0F : -1.0F;
			float rotation = age * 0.035F * direction;
			for (int segment = 0; segment < LONGITUDE_SEGMENTS; segment++) {
				float angle = 6.2831855F * segment / LONGITUDE_SEGMENTS + rotation;
				float angleNext = 6.2831855F * (segment + 1) / LONGITUDE_SEGMENTS + rotation;
				// The inner edge is opaque and the outer edge has alpha 0, so each band fades
				// outward. The inner colour also shifts along the segment.
				ringVertex(pose, consumer, ringRadius - thickness, centreY, angle, 255, 210, 255, ringAlpha);
				ringVertex(pose, consumer, ringRadius + thickness, centreY, angle, 154, 24, 255, 0);
				ringVertex(pose, consumer, ringRadius + thickness, centreY, angleNext, 154, 24, 255, 0);
				ringVertex(pose, consumer, ringRadius - thickness, centreY, angleNext, 255, 80, 255, ringAlpha);
			}
		}
	}

	private static void ringVertex(PoseStack.Pose pose, VertexConsumer consumer, float radius, float y, float angle, int red, int green, int blue, int alpha) {
		vertex(pose, consumer, Mth.cos(angle) * radius, y, Mth.sin(angle) * radius, red, green, blue, alpha);
	}

	private static void drawVeins(PoseStack.Pose pose, VertexConsumer consumer, float radius, float age, float intensity) {
		for (int vein = 0; vein < VEIN_COUNT; vein++) {
			// The seed depends only on the vein index, so each vein's shape is fixed and only the
			// age terms animate it.
			float seed = vein * 11.91F;
			// Veins are spread 2π/18 apart in longitude and sway by up to ±0.20 rad.
			float longitude = 6.2831855F * vein / VEIN_COUNT + Mth.sin(age * 0.11F + seed) * 0.20F;
			float latitude = Mth.lerp((Mth.sin(seed * 1.7F) * 0.5F + 0.5F), -0.84F, 0.84F);
			// The length is 48%–94% of the radius, chosen by the seed.
			float length = radius * (0.48F + 0.46F * (Mth.sin(seed * 0.61F) * 0.5F + 0.5F));
			float thickness = Math.max(0.012F, radius * 0.018F);
			// Veins start inside, at 36% of the radius and at a flattened latitude, and the start
			// drifts slowly with age.
			float startRadius = radius * 0.36F;
			float startLatitude = latitude * 0.55F;
			float startLongitude = longitude + age * 0.02F;
			float startX = Mth.cos(startLongitude) * Mth.cos(startLatitude) * startRadius;
			float startY = Mth.sin(startLatitude) * startRadius;
			float startZ = Mth.sin(startLongitude) * Mth.cos(startLatitude) * startRadius;
			float endLongitude = longitude + Mth.sin(age * 0.16F + seed) * 0.12F;
			float endX = Mth.cos(endLongitude) * Mth.cos(latitude) * length;
			float endY = Mth.sin(latitude) * length;
			float endZ = Mth.sin(endLongitude) * Mth.cos(latitude) * length;
			double dx = endX - startX;
			double dz = endZ - startZ;
			// (−dz, dx) is the horizontal perpendicular to the vein, used to give it width in the
			// XZ plane.
			double perpendicularLength = dx * dx + dz * dz;
			double perpendicularX = -dz;
			double perpendicularZ = dx;
			// When start and end nearly share their XZ position, the perpendicular would be close
			// to zero length, so the X axis is used instead.
			if (perpendicularLength < 0.0001D) {
				perpendicularX = 1.0D;
				perpendicularZ = 0.0D;
				perpendicularLength = 1.0D;
			}
			perpendicularLength = Math.sqrt(perpendicularLength);
			// After normalising, the width vector has length thickness on each side of the centre
			// line.
			double widthX = perpendicularX / perpendicularLength * thickness;
			double widthZ = perpendicularZ / perpendicularLength * thickness;
			// The alpha pulses between 70% and 100% of 150 × intensity and is capped at 180.
			int veinAlpha = alpha(150.0F * intensity * (0.7F + 0.3F * Mth.sin(age * 0.58F + seed)), 180);
			// The start edge is full alpha and the end corners have 0 and half alpha, so each vein
			// tapers and fades toward its tip.
			vertex(pose, consumer, (float) (startX + widthX), startY, (float) (startZ + widthZ), 255, 245, 255, veinAlpha);
			vertex(pose, consumer, (float) (startX - widthX), startY, (float) (startZ - widthZ), 255, 85, 255, veinAlpha);
			vertex(pose, consumer, (float) (endX - widthX), endY, (float) (endZ - widthZ), 132, 18, 255, 0);
			vertex(pose, consumer, (float) (endX + widthX), endY, (float) (endZ + widthZ), 240, 44, 255, veinAlpha / 2);
		}
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, int red, int green, int blue, int alpha) {
		// Alpha is clamped to 0–255 again here, whatever the caller passes.
		consumer.addVertex(pose, x, y, z).setColor(red, green, blue, Mth.clamp(alpha, 0, 255));
	}

	private static int alpha(float alpha, int max) {
		// The cast truncates toward zero before clamping, so negative input gives 0.
		return Mth.clamp((int) alpha, 0, max);
	}

	private static float smooth(float value) {
		float clamped = Mth.clamp(value, 0.0F, 1.0F);
		// Smoothstep 3t² − 2t³. For example, 0.25 gives 0.15625 and 0.5 gives 0.5.
		return clamped * clamped * (3.0F - 2.0F * clamped);
	}

	/**
	 * Filled by extractRenderState and read by submit and drawNuke. The Vec3 fields start at ZERO
	 * until the first extraction.
	 */
	public static final class State extends EntityRenderState {
		public float scale;
		public boolean released;
		public int releasedTicks;
		public float partialTick;
		public boolean nuke;
		public boolean collided;
		public Vec3 centre = Vec3.ZERO;
		public Vec3 centreOffset = Vec3.ZERO;
	}
}
