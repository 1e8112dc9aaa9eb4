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
 * The glass furin. Its tilt is driven by {@link FurinSway} from the wind at
 * its position rather than by an animation timeline.
 */
public class GlassFurinBlockEntity extends BlockEntity implements GeoBlockEntity {

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/** Transient: never saved, re-derived from openness and weather. */
	private final FurinSway sway = new FurinSway();

	/** Cached count of open sides; -1 until first counted. */
	private int openSides = -1;
	private long countedAt;
	private long chimesPlayed;

	/** Scratch for {@link #shownSway}, reused every frame. */
	private final float[] shown = new float[2];

	public GlassFurinBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.GLASS_FURIN, pos, state);
	}

	public FurinSway sway() {
		return sway;
	}

	public int openSides() {
		return openSides;
	}

	/** Blows struck since the last call. */
	public long takeChimes() {
		// Counts strikes on the difference, so several strikes between calls are all reported and
		// none twice.
		long fresh = sway.chimes() - chimesPlayed;
		chimesPlayed = sway.chimes();
		return fresh;
	}

	/** The wind felt by a furin with the given openness in the given weather. */
	public static double windNow(int openSides, double rain, double thunder) {
		return FurinWind.wind(openSides, rain, thunder);
	}

	/**
	 * Per-frame tilt, interpolated: index 0 is {@link FurinSway#swayX},
	 * index 1 is {@link FurinSway#swayZ}. The returned array is reused.
	 */
	public float[] shownSway(float partialTick) {
		shown[0] = sway.swayX(partialTick);
		shown[1] = sway.swayZ(partialTick);
		return shown;
	}

	/** Client tick: advances the sway with the wind at this position. */
	public static void clientTick(Level level, BlockPos pos, BlockState state, GlassFurinBlockEntity furin) {
		long now = level.getGameTime();

		// Recount open sides on the first tick, every 20 ticks, or when game
		// time has gone backwards.
		if (furin.openSides < 0 || now - furin.countedAt >= 20 || now < furin.countedAt) {
			furin.openSides = FurinWind.openSides(level, pos);
			furin.countedAt = now;
		}

		// Rain and thunder are read at partial tick 1.0, the end of this tick, since ticking has
		// no frame.
		double wind = windNow(furin.openSides, level.getRainLevel(1.0f), level.getThunderLevel(1.0f));

		// The packed position seeds the gust, so neighbouring furin swing independently and the
		// same position always sees the same gusts.
		furin.sway.tick(now, pos.asLong(), wind);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// No timeline. The tilt and the chime are computed, not played.
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
