/*
 * Turns each received effect payload into visuals: accept switches on the payload's kind, and each
 * branch mixes a stored disc or crack decal in SovereignFxState, particles spawned straight into
 * the client level, and a camera shake queued in CameraShake. The payload's strength scales the
 * shake amplitude and is passed on with the decal; the normal steers the sparks and orients the
 * disc. The two counters are private running totals that only grow.
 */
package com.ralvivio.v1.client.sovereign;

import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.sovereign.net.SovereignFxPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Receives the sovereign's one-shot effects and turns them into particles, field discs,
 * crack decals and camera shake.
 */
public final class SovereignClientNetworking {

	/**
	 * Plain 0xRRGGBB; SovereignFxDraw keeps only these low 24 bits and puts its fade alpha in the
	 * top byte.
	 */
	static final int AMBER = 0xFFC46B;
	static final int EMERALD = 0x4DFFB0;
	static final int AMETHYST = 0xB07CFF;

	/**
	 * Each spark axis is the normal times SPARK_SPEED plus up to half of SPARK_JITTER either way,
	 * so for a normal of (0, 1, 0) the upward speed lands between 0.09 and 0.23.
	 */
	static final double SPARK_SPEED = 0.16;
	static final double SPARK_JITTER = 0.14;
	/**
	 * Debris rises at 0.15 to 0.45 and drifts sideways by up to 0.25 each way.
	 */
	static final double DEBRIS_UP_MIN = 0.15;
	static final double DEBRIS_UP_SPAN = 0.30;
	static final double DEBRIS_SIDE = 0.5;
	/**
	 * Steam starts on a ring of this radius, between 0.8 and 3.4 blocks above the feet.
	 */
	static final double STEAM_RADIUS = 0.9;
	static final double STEAM_LOW = 0.8;
	static final double STEAM_SPAN = 2.6;
	/**
	 * The payload's y is taken as the body's middle, so the feet sit 1.9 below it.
	 */
	static final double BODY_MIDDLE = 1.9;

	private static int sparksSpawned;
	/**
	 * Only its lowest bit is read, to alternate the core-pulse colour.
	 */
	private static int corePulses;

	private SovereignClientNetworking() {}

	static void init() {
		ClientPlayNetworking.registerGlobalReceiver(SovereignFxPayload.TYPE,
				(payload, ctx) -> accept(ctx.client().level, payload));
	}

	/** Running count of sparks spawned. */
	public static int sparksSpawned() {
		return sparksSpawned;
	}

	/**
	 * Apply one effect to the given level. Does nothing without a level.
	 */
	public static void accept(@Nullable ClientLevel level, SovereignFxPayload payload) {
		// The client can be between worlds when a payload arrives, so a missing level drops the
		// effect.
		if (level == null) {
			return;
		}
		double x = payload.x();
		double y = payload.y();
		double z = payload.z();
		float nx = payload.nx();
		float ny = payload.ny();
		float nz = payload.nz();
		float strength = payload.strength();
		// Any other kind value falls to the default branch and draws nothing.
		switch (payload.kind()) {
			case 0 -> {
				SovereignFxState.addDisc(x, y, z, nx, ny, nz, AMBER);
				sparks(level, false, x, y, z, nx, ny, nz, 10);
			}
			case 1 -> {
				// Two colours, alternating from one pulse to the next.
				SovereignFxState.addDisc(x, y, z, nx, ny, nz,
						(corePulses++ & 1) == 0 ? EMERALD : AMETHYST);
				sparks(level, false, x, y, z, nx, ny, nz, 8);
				sparks(level, true, x, y, z, nx, ny, nz, 8);
			}
			case 2 -> {
				SovereignFxState.addDecal(x, y, z, strength);
				debris(level, x, y, z, groundItem(level, x, y, z), 36);
				puffs(level, x, y, z, 8);
				// With strength 1, a player 16 blocks away gets a falloff of 1 - 16/32 = 0.5, so
				// peaks of about 0.015 radians; zero or negative strength queues no shake, though
				// the decal and particles still appear.
				CameraShake.add(x, y, z, 0.030f * strength, 32f, 20);
			}
			case 3 -> {
				puffs(level, x, y, z, 2);
				CameraShake.add(x, y, z, 0.006f * strength, 16f, 8);
			}
			case 4 -> {
				sparks(level, false, x, y, z, nx, ny, nz, 24);
				debris(level, x, y, z, Items.IRON_INGOT, 80);
				puffs(level, x, y, z, 10);
				CameraShake.add(x, y, z, 0.040f * strength, 40f, 30);
			}
			case 5 -> {
				steam(level, x, y, z, 24);
				CameraShake.add(x, y, z, 0.010f * strength, 24f, 12);
			}
			case 6 -> {
				sparks(level, false, x, y, z, nx, ny, nz, 12);
				debris(level, x, y, z, groundItem(level, x, y, z), 20);
				puffs(level, x, y, z, 4);
				CameraShake.add(x, y, z, 0.018f * strength, 28f, 14);
			}
			default -> {
				// Unknown kinds are ignored.
			}
		}
	}

	/**
	 * The normal is not normalised here, so a longer normal throws faster sparks; electric picks
	 * the vanilla electric spark instead of the weld spark.
	 */
	static void sparks(ClientLevel level, boolean electric, double x, double y, double z,
			float nx, float ny, float nz, int count) {
		RandomSource random = level.getRandom();
		for (int i = 0; i < count; i++) {
			// Along the face normal, so a spark off the arm goes off it, and not up.
			double vx = nx * SPARK_SPEED + (random.nextDouble() - 0.5) * SPARK_JITTER;
			double vy = ny * SPARK_SPEED + (random.nextDouble() - 0.5) * SPARK_JITTER;
			double vz = nz * SPARK_SPEED + (random.nextDouble() - 0.5) * SPARK_JITTER;
			level.addParticle(electric ? ParticleTypes.ELECTRIC_SPARK : OukaParticles.WELD_SPARK,
					x, y, z, vx, vy, vz);
		}
		// Counts the sparks asked for in this call.
		sparksSpawned += count;
	}

	/**
	 * Item-break particles thrown up around the impact.
	 */
	private static void debris(ClientLevel level, double x, double y, double z, Item item, int count) {
		RandomSource random = level.getRandom();
		// One particle option for the item is built per call and shared by every debris particle.
		ItemParticleOption option = new ItemParticleOption(ParticleTypes.ITEM, item);
		for (int i = 0; i < count; i++) {
			// Spread over a 1.6-block square centred on the impact, starting 0.1 above it.
			level.addParticle(option,
					x + (random.nextDouble() - 0.5) * 1.6,
					y + 0.1,
					z + (random.nextDouble() - 0.5) * 1.6,
					(random.nextDouble() - 0.5) * DEBRIS_SIDE,
					DEBRIS_UP_MIN + random.nextDouble() * DEBRIS_UP_SPAN,
					(random.nextDouble() - 0.5) * DEBRIS_SIDE);
		}
	}

	/**
	 * Small, slow puffs of smoke around the impact.
	 */
	private static void puffs(ClientLevel level, double x, double y, double z, int count) {
		RandomSource random = level.getRandom();
		for (int i = 0; i < count; i++) {
			// A 1.2-block square, rising at 0.02 to 0.06 with barely any drift.
			level.addParticle(ParticleTypes.POOF,
					x + (random.nextDouble() - 0.5) * 1.2,
					y + 0.1,
					z + (random.nextDouble() - 0.5) * 1.2,
					(random.nextDouble() - 0.5) * 0.05,
					0.020 + random.nextDouble() * 0.040,
					(random.nextDouble() - 0.5) * 0.05);
		}
	}

	/**
	 * Rising steam in a ring around the body, from just above the feet upwards.
	 */
	private static void steam(ClientLevel level, double x, double y, double z, int count) {
		RandomSource random = level.getRandom();
		double feet = y - BODY_MIDDLE;
		for (int i = 0; i < count; i++) {
			// The angle is random, but the radius is fixed, so every puff starts on the ring
			// itself; steam only rises, at 0.05 to 0.10.
			double angle = random.nextDouble() * Math.PI * 2.0;
			level.addParticle(OukaParticles.STEAM,
					x + Math.cos(angle) * STEAM_RADIUS,
					feet + STEAM_LOW + random.nextDouble() * STEAM_SPAN,
					z + Math.sin(angle) * STEAM_RADIUS,
					0.0, 0.05 + random.nextDouble() * 0.05, 0.0);
		}
	}

	private static Item groundItem(ClientLevel level, double x, double y, double z) {
		// The block under the impact; cobblestone when that block has no item.
		Item item = level.getBlockState(BlockPos.containing(x, y - 0.5, z)).getBlock().asItem();
		return item == Items.AIR ? Items.COBBLESTONE : item;
	}
}
