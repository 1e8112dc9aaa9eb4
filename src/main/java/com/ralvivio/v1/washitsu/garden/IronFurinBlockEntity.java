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
 * The iron furin (風鈴). Its tilt is driven by {@link FurinSway} from the wind
 * at its position rather than by an animation timeline.
 */
public class IronFurinBlockEntity extends BlockEntity implements GeoBlockEntity {

	/** Game ticks between recounts of the open sides. */
	public static final int EXPOSURE_TICKS = 20;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/** Transient: never saved, re-derived from openness and weather. */
	private final FurinSway sway = new FurinSway();

	/** Cached count of open sides; -1 until first counted. */
	private int openSides = -1;
	private long countedAt;
	private long chimesPlayed;

	public IronFurinBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.IRON_FURIN, pos, state);
	}

	public FurinSway sway() {
		return sway;
	}

	public int openSides() {
		return openSides;
	}

	/** Blows struck since the last call. */
	public long takeChimes() {
		// Report only strikes not yet taken; the counter itself is never reset.
		long fresh = sway.chimes() - chimesPlayed;
		chimesPlayed = sway.chimes();
		return fresh;
	}

	/** Client tick: advances the sway with the wind at this position. */
	public static void clientTick(Level level, BlockPos pos, BlockState state, IronFurinBlockEntity furin) {
		long now = level.getGameTime();

		// Recount open sides on the first tick, every 20 ticks, or when game
		// time has gone backwards.
		if (furin.openSides < 0 || now - furin.countedAt >= 20 || now < furin.countedAt) {
			furin.openSides = FurinWind.openSides(level, pos);
			furin.countedAt = now;
		}

		// Rain and thunder at partial tick 1, the end of this tick.
		double wind = FurinWind.wind(furin.openSides, level.getRainLevel(1), level.getThunderLevel(1));

		furin.sway.tick(now, pos.asLong(), wind);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// No timeline. The tilt is computed, not played.
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
