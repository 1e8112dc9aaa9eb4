package com.ralvivio.v1.washitsu.garden;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Koinobori pole. Nothing here is saved; the streamer lifts are recomputed
 * each client tick from the wind.
 *
 * <p>{@link #current} holds this tick's lift per streamer and
 * {@link #previous} last tick's; {@link #shownLifts} returns them
 * interpolated for the frame.
 */
public class KoinoboriPoleBlockEntity extends BlockEntity implements GeoBlockEntity {

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/** Cached count of open sides; -1 until first counted. */
	private int openSides = -1;
	private long countedAt;

	private final float[] current = new float[3];
	private final float[] previous = new float[3];
	private final float[] shown = new float[3];

	public KoinoboriPoleBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.KOINOBORI_POLE, pos, state);
	}

	public int openSides() {
		return openSides;
	}

	/** The wind felt by a pole with the given openness in the given weather. */
	public static double windNow(int openSides, double rain, double thunder) {
		return FurinWind.wind(openSides, rain, thunder);
	}

	/** Client tick: computes every streamer's lift for this tick, keeping last tick's. */
	public static void clientTick(Level level, BlockPos pos, BlockState state, KoinoboriPoleBlockEntity pole) {
		long now = level.getGameTime();

		// Recount open sides on the first tick, every 20 ticks, or when game
		// time has gone backwards.
		if (pole.openSides < 0 || now - pole.countedAt >= 20 || now < pole.countedAt) {
			pole.openSides = FurinWind.openSides(level, pos);
			pole.countedAt = now;
		}

		double wind = windNow(pole.openSides, level.getRainLevel(1), level.getThunderLevel(1));

		long packedPos = pos.asLong();
		for (int streamer = 0; streamer < StreamerSway.STREAMERS; streamer++) {
			// Keep last tick's lift before overwriting, so shownLifts can interpolate between the
			// two.
			pole.previous[streamer] = pole.current[streamer];
			pole.current[streamer] = StreamerSway.lift(streamer, now, packedPos, wind);
		}
	}

	/** This frame's lift for each streamer, interpolated between ticks. The returned array is reused. */
	public float[] shownLifts(float partialTicks) {
		for (int streamer = 0; streamer < StreamerSway.STREAMERS; streamer++) {
			// previous and current both start at zero, so the first frames rise from zero.
			shown[streamer] = previous[streamer] + (current[streamer] - previous[streamer]) * partialTicks;
		}
		return shown;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// No timeline — the lift is computed from wind, not played.
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
