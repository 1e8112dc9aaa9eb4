package com.ralvivio.v1.client.wind;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.oke.rig.RigPose;

import java.io.IOException;
import java.io.Reader;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/**
 * The wind-turbine rig, parsed from its geo model and rebuilt on resource
 * reload. Only the bones and locators the renderer binds by name are
 * resolved here.
 */
public final class WindRigs {

	public static final Identifier GEO = OukaMod.id("oke/wind_turbine.geo.json");
	public static final Identifier TEXTURE = OukaMod.id("textures/oke/wind_turbine.png");

	/** Log tag for a rig that failed to load. */
	public static final String FAILED = "OUKA-WIND-RIG-FAILED";

	/** A parsed rig plus the bone indices the renderer binds by name. */
	public static final class Rig {

		public final RigModel model;
		public final int root;
		public final int nacelle;
		public final int rotor;
		public final int[] mount = new int[3];
		public final int[] blade = new int[3];
		/** The bones named {@code near_*}. */
		public final int[] nearBones;
		/** The bones named {@code mid_*}. */
		public final int[] midBones;
		public final int hub;
		public final int[] tip = new int[3];
		public final int[] mid = new int[3];
		public final int[] lead = new int[3];
		public final int[] trail = new int[3];

		/** Reusable pose buffers. */
		final RigPose pose;

		final float[] composed;
		final float[] scratch;

		/**
		 * Throws IllegalArgumentException when any named bone or locator is missing; reload
		 * catches it and leaves the rig unset.
		 */
		private Rig(RigModel model) {
			this.model = model;
			this.root = model.requireBone("root");
			this.nacelle = model.requireBone("nacelle");
			this.rotor = model.requireBone("rotor");
			this.hub = requireLocator(model, "hub");
			for (int k = 0; k < 3; k++) {
				this.mount[k] = model.requireBone("mount_" + k);
				this.blade[k] = model.requireBone("blade_" + k);
				this.tip[k] = requireLocator(model, "tip_" + k);
				this.mid[k] = requireLocator(model, "mid_" + k);
				this.lead[k] = requireLocator(model, "lead_" + k);
				this.trail[k] = requireLocator(model, "trail_" + k);
			}
			int bones = model.boneCount();
			int near = 0;
			int middle = 0;
			// Two passes: the first counts the matches to size the exact arrays, the second fills
			// them in bone order.
			for (int b = 0; b < bones; b++) {
				String name = model.boneName(b);
				if (name.startsWith("near_")) {
					near++;
				} else if (name.startsWith("mid_")) {
					middle++;
				}
			}
			this.nearBones = new int[near];
			this.midBones = new int[middle];
			near = 0;
			middle = 0;
			for (int b = 0; b < bones; b++) {
				String name = model.boneName(b);
				if (name.startsWith("near_")) {
					this.nearBones[near++] = b;
				} else if (name.startsWith("mid_")) {
					this.midBones[middle++] = b;
				}
			}
			this.pose = new RigPose(model);
			// 12 floats per bone transform.
			this.composed = new float[bones * 12];
			this.scratch = new float[bones * 12];
		}

		static Rig build(RigModel model) {
			return new Rig(model);
		}

		private static int requireLocator(RigModel model, String name) {
			int index = model.locatorIndex(name);
			if (index < 0) {
				throw new IllegalArgumentException(model.source() + " has no locator named '" + name + "'");
			}
			return index;
		}
	}

	@Nullable
	private static Rig rig;
	private static int generation;

	private WindRigs() {
	}

	public static @Nullable Rig rig() {
		return rig;
	}

	public static int generation() {
		return generation;
	}

	public static void reload(ResourceManager manager) {
		// Cleared first, so if the parse fails the renderer sees no rig instead of the previous
		// one.
		rig = null;
		// Catch, not propagate: a failed load only leaves the rig unset.
		try {
			Resource resource = manager.getResource(GEO)
					.orElseThrow(() -> new IOException("not found"));
			RigModel model;
			try (Reader reader = resource.openAsReader()) {
				model = RigModel.parse(reader, GEO.toString());
			}
			// Only assigned after a full build, so rig is never partly initialised.
			rig = Rig.build(model);
		} catch (IOException | RuntimeException exception) {
			OukaMod.LOGGER.error("{} {}: {}", FAILED, GEO, exception.getMessage());
		}
		// Resize the draw buffers for the new rig, or for none.
		WindTurbineDraw.resize(rig);
		// Bumped on every reload, failed ones included, so holders of cached state can tell they
		// are stale.
		generation++;
		OukaMod.LOGGER.info("OUKA wind: {} turbine rig(s) loaded", rig == null ? 0 : 1);
	}
}
