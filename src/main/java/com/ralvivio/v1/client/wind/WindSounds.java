package com.ralvivio.v1.client.wind;

import com.ralvivio.v1.client.sound.LoopSounds;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.wind.WindGeometry;
import com.ralvivio.v1.industry.wind.WindRotor;
import com.ralvivio.v1.industry.wind.WindTurbineBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;

/**
 * Wind-turbine sound: the idle hum and the blade-pass whoosh.
 *
 * <ul>
 *   <li><strong>Hum</strong>: a persistent loop per near turbine, released when
 *       the turbine stops being among the {@value #NEAR_SOUNDS} nearest in
 *       range.</li>
 *   <li><strong>Whoosh</strong>: a one-shot fired when a blade's unwrapped
 *       angle crosses the lead angle, {@value #WHOOSH_LEAD_SECONDS} s of
 *       rotation before the blade reaches its trailing vertical, with a
 *       Doppler-shifted pitch.</li>
 * </ul>
 */
public final class WindSounds {

	/** Nearest turbines that get a hum or whoosh. */
	public static final int NEAR_SOUNDS = 4;

	/** A hum starts within this distance. */
	public static final double HUM_RADIUS = 56.0;

	/** A playing hum is kept within this distance. */
	public static final double HUM_DROP = 64.0;

	/** Whooshes fire for near turbines within this distance. */
	public static final double WHOOSH_RADIUS = 64.0;

	/** No whoosh below this rotor speed. */
	public static final double WHOOSH_MIN_RPM = 3.0;

	/** How far ahead of the trailing vertical a whoosh fires, in seconds of rotation. */
	public static final double WHOOSH_LEAD_SECONDS = 0.3;

	/** Lifetime of a whoosh instance, in ticks. */
	public static final int WHOOSH_LIFE_TICKS = 24;

	/** Age from which a whoosh reports its pitch spread. */
	static final int SPREAD_FROM_TICK = 8;

	/** Minimum target gain for starting a hum. */
	static final float HUM_START_TARGET = 0.05F;

	/** Target gain below which a fading hum is stopped. */
	static final float HUM_STOP_TARGET = 0.02F;

	/** Highest starting gain of a hum, and the gain below which it may stop. */
	static final float HUM_STOP_VOLUME = 0.04F;

	/** Hum gain at full speed. */
	static final float HUM_VOLUME = 0.9F;

	private static int whooshes;

	/** Pitch spread of the last whoosh (0 until one is measured). */
	private static float lastSpread;

	/** Scratch for the blade tip now and one tick back. */
	private static final double[] NOW = new double[3];
	private static final double[] BEFORE = new double[3];

	private WindSounds() {
	}

	/** Fraction of 16 RPM, clamped to {@code [0, 1]}. */
	private static double fraction(double rpm) {
		return Math.clamp(rpm / 16.0, 0.0, 1.0);
	}

	/** Hum volume, up to {@link #HUM_VOLUME} at 16 RPM. */
	public static float humVolume(double rpm) {
		return (float) (HUM_VOLUME * fraction(rpm));
	}

	/** Hum pitch: 0.75 at rest up to 1.25 at 16 RPM. */
	public static float humPitch(double rpm) {
		return (float) (0.75 + 0.5 * fraction(rpm));
	}

	/** Whether a pass is worth starting at all. */
	public static boolean whooshWanted(double rpm) {
		return rpm >= WHOOSH_MIN_RPM;
	}

	/** Whoosh volume: quadratic in speed, full at 16 RPM. */
	public static float whooshVolume(double rpm) {
		double f = rpm / 16.0;
		return (float) Math.clamp(f * f, 0.0, 1.0);
	}

	/** Whoosh pitch: 0.85 at rest, 1.0 at 16 RPM. */
	public static float whooshPitch(double rpm) {
		return (float) (0.85 + 0.15 * rpm / 16.0);
	}

	/**
	 * The trailing vertical moved back by {@value #WHOOSH_LEAD_SECONDS} s of
	 * rotation.
	 */
	public static double leadAngle(double rpm) {
		// rpm * 6 is degrees per second. Example: at 10 RPM, 60°/s * 0.3 s = 18°, so the lead is
		// 162°.
		return 180.0 - rpm * 6.0 * WHOOSH_LEAD_SECONDS;
	}

	/**
	 * Whether an advancing unwrapped angle crossed {@code target} (modulo 360).
	 */
	static boolean crossed(double prev, double now, double target) {
		// Counts crossings of target + 360k between the two angles, so a large step still fires
		// once and wrapping needs no special case.
		return Math.floor((now - target) / 360.0) > Math.floor((prev - target) / 360.0);
	}

	/**
	 * Speed of a point moving from {@code q} to {@code p} over one tick,
	 * toward the listener at {@code l}, in blocks per second — positive
	 * approaching.
	 */
	static double radialSpeed(
			double px, double py, double pz, double qx, double qy, double qz,
			double lx, double ly, double lz
	) {
		double dx = lx - px;
		double dy = ly - py;
		double dz = lz - pz;
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (length < 1.0E-9) {
			return 0.0;
		}
		// The displacement over one tick projected onto the direction to the listener, times 20
		// ticks per second.
		return ((px - qx) * dx + (py - qy) * dy + (pz - qz) * dz) / length * 20.0;
	}

	/** Whether a hum loop is currently playing for any turbine. */
	public static boolean humPlaying() {
		SoundManager manager = Minecraft.getInstance().getSoundManager();
		// size() refreshes, so slot(i) stays in range for this loop.
		for (int i = 0; i < WindClient.size(); i++) {
			HumSound hum = WindClient.slot(i).hum;
			if (hum != null && !hum.isStopped() && manager.isActive(hum)) {
				return true;
			}
		}
		return false;
	}

	/** Whooshes started since class load. */
	public static int whooshesStarted() {
		return whooshes;
	}

	/** Max minus min of the last whoosh's pitch. */
	public static float lastWhooshPitchSpread() {
		return lastSpread;
	}

	/**
	 * Once per tick: keep a hum alive on each of the nearest {@value
	 * #NEAR_SOUNDS} in range, release the rest.
	 */
	static void humTick(Minecraft client) {
		SoundManager manager = client.getSoundManager();
		// A playing hum is kept out to HUM_DROP, a new one starts within
		// HUM_RADIUS. Every hum left unmarked is released below.
		int size = WindClient.size();
		for (int i = 0; i < size; i++) {
			WindClient.slot(i).humMarked = false;
		}
		int near = Math.min(WindClient.nearCount(), NEAR_SOUNDS);
		for (int rank = 0; rank < near; rank++) {
			WindClient.Slot slot = WindClient.nearSlot(rank);
			double d2 = WindClient.nearDistanceSquared(rank);
			boolean has = slot.hum != null;
			// The keep and start radii differ (64 and 56), so a hum near the boundary does not
			// toggle on and off.
			if (d2 > (has ? HUM_DROP * HUM_DROP : HUM_RADIUS * HUM_RADIUS)) {
				continue;
			}
			slot.humMarked = true;
			// Restarts only when the previous instance is gone, so one turbine never has two
			// loops.
			if (humVolume(slot.turbine.rotor().rpm) >= HUM_START_TARGET
					&& LoopSounds.lost(slot.hum, manager)) {
				slot.hum = new HumSound(slot.turbine);
				LoopSounds.play(manager, slot.hum);
			}
		}
		for (int i = 0; i < size; i++) {
			WindClient.Slot slot = WindClient.slot(i);
			// Releases hums that dropped out of the nearest four or out of range.
			if (!slot.humMarked && slot.hum != null) {
				slot.release();
			}
		}
	}

	/**
	 * Once per tick: for the nearest {@value #NEAR_SOUNDS} turbines within
	 * {@value #WHOOSH_RADIUS} blocks, track the unwrapped rotor angle and fire
	 * a whoosh for each blade that crosses the lead angle.
	 */
	static void whooshTick(Minecraft client) {
		if (client.player == null) {
			return;
		}
		int size = WindClient.size();
		for (int i = 0; i < size; i++) {
			WindClient.slot(i).passMarked = false;
		}
		int near = Math.min(WindClient.nearCount(), NEAR_SOUNDS);
		// Stops at the first rank out of range; the ranks are nearest first, so all later ones are
		// farther.
		for (int rank = 0; rank < near && !(WindClient.nearDistanceSquared(rank) > WHOOSH_RADIUS * WHOOSH_RADIUS); rank++) {
			WindClient.Slot slot = WindClient.nearSlot(rank);
			slot.passMarked = true;
			WindRotor rotor = slot.turbine.rotor();
			if (Double.isNaN(slot.lastPhase)) {
				// The first sample only records the phase; it never fires.
				slot.lastPhase = rotor.phase;
				slot.angle = rotor.phase;
				continue;
			}
			double before = slot.angle;
			// Backward steps are not counted.
			slot.angle += Math.max(0.0, WindRotor.wrapSigned(rotor.phase - slot.lastPhase));
			slot.lastPhase = rotor.phase;
			double rpm = rotor.rpm;
			if (!whooshWanted(rpm)) {
				continue;
			}
			double target = leadAngle(rpm);
			for (int blade = 0; blade < 3; blade++) {
				// Each blade is offset by its own 120 degrees.
				if (crossed(before + 120.0 * blade, slot.angle + 120.0 * blade, target)) {
					whooshPass(slot.turbine, blade, rpm);
				}
			}
		}
		// Turbines outside the near set start over from a fresh sample.
		for (int i = 0; i < size; i++) {
			WindClient.Slot slot = WindClient.slot(i);
			if (!slot.passMarked) {
				// NaN makes the next in-range tick only resample, so a stale angle cannot fire a
				// burst of whooshes.
				slot.lastPhase = Double.NaN;
			}
		}
	}

	static void whooshPass(WindTurbineBlockEntity turbine, int blade, double rpm) {
		whooshes++;
		Minecraft.getInstance().getSoundManager().play(new WhooshSound(turbine, blade, rpm));
	}

	/**
	 * The persistent rotor hum, tracking RPM.
	 *
	 * <p>Stops itself once the target gain falls below {@value
	 * #HUM_STOP_TARGET} and the gain has faded below {@value #HUM_STOP_VOLUME}.
	 */
	static final class HumSound extends AbstractTickableSoundInstance {

		private final WindTurbineBlockEntity turbine;

		HumSound(WindTurbineBlockEntity turbine) {
			super(OukaSounds.WIND_HUM, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
			this.turbine = turbine;
			BlockPos base = turbine.getBlockPos();
			this.looping = true;
			this.delay = 0;
			this.x = base.getX() + 0.5;
			this.y = base.getY() + 24.75;
			this.z = base.getZ() + 0.5;
			double rpm = turbine.rotor().rpm;
			// Capped at 0.04 so a hum starting on a fast rotor fades in through tick() instead of
			// starting loud.
			this.volume = Math.min(WindSounds.humVolume(rpm), HUM_STOP_VOLUME);
			this.pitch = WindSounds.humPitch(rpm);
		}

		@Override
		public void tick() {
			if (turbine.isRemoved()) {
				stop();
				return;
			}
			double rpm = turbine.rotor().rpm;
			float wantVolume = WindSounds.humVolume(rpm);
			float wantPitch = WindSounds.humPitch(rpm);
			// Exponential smoothing: each tick closes 12% of the gap to the target.
			volume += (wantVolume - volume) * 0.12F;
			pitch += (wantPitch - pitch) * 0.12F;
			// Both conditions are required, so a fade-out stops only once it is actually quiet.
			if (wantVolume < HUM_STOP_TARGET && volume < HUM_STOP_VOLUME) {
				stop();
			}
		}

		/** The hum starts quiet and fades in. */
		@Override
		public boolean canStartSilent() {
			return true;
		}

		/** Immediate release. */
		void finish() {
			stop();
		}
	}

	/**
	 * One blade passing: follows the blade tip, with the pitch Doppler-shifted
	 * from the tip's speed toward the listener and re-applied every tick.
	 */
	static final class WhooshSound extends AbstractTickableSoundInstance {

		private final WindTurbineBlockEntity turbine;
		private final int blade;
		private final float basePitch;

		private int age;
		private float low = Float.MAX_VALUE;
		private float high = -Float.MAX_VALUE;

		WhooshSound(WindTurbineBlockEntity turbine, int blade, double rpm) {
			super(OukaSounds.WIND_WHOOSH, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
			this.turbine = turbine;
			this.blade = blade;
			this.looping = false;
			this.delay = 0;
			this.volume = WindSounds.whooshVolume(rpm);
			this.basePitch = WindSounds.whooshPitch(rpm);
			this.pitch = basePitch;
			place();
		}

		/** The tip now and one phase step back. */
		private void place() {
			BlockPos base = turbine.getBlockPos();
			WindRotor rotor = turbine.rotor();
			double bx = base.getX() + 0.5;
			double bz = base.getZ() + 0.5;
			WindGeometry.tip(bx, base.getY(), bz, rotor.yaw, rotor.phase, blade, 6.12, NOW);
			// The second sample, one phase step back, gives the tip's velocity for the Doppler
			// shift.
			WindGeometry.tip(bx, base.getY(), bz, rotor.yaw, rotor.phase - rotor.phaseStep, blade, 6.12, BEFORE);
			this.x = NOW[0];
			this.y = NOW[1];
			this.z = NOW[2];
		}

		@Override
		public void tick() {
			if (turbine.isRemoved() || ++age > WHOOSH_LIFE_TICKS) {
				// A whoosh that ends early still records its spread, or 0 if it never sampled a
				// pitch.
				lastSpread = high >= low ? high - low : 0.0F;
				stop();
				return;
			}
			place();
			LocalPlayer player = Minecraft.getInstance().player;
			double radial = player == null ? 0.0 : WindSounds.radialSpeed(
					NOW[0], NOW[1], NOW[2], BEFORE[0], BEFORE[1], BEFORE[2],
					player.getX(), player.getEyeY(), player.getZ()
			);
			pitch = basePitch * WindDoppler.pitchFactor(radial);
			low = Math.min(low, pitch);
			high = Math.max(high, pitch);
			// The spread is published only after 8 ticks, so a young whoosh does not overwrite it
			// with a near-zero value.
			if (age >= SPREAD_FROM_TICK) {
				lastSpread = high - low;
			}
		}
	}
}
