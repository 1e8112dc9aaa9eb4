package com.ralvivio.v1.washitsu.garden;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bamboo scaring device. Keeps only the game time it last heard.
 */
public class ShishiOdoshiBlockEntity extends BlockEntity implements GeoBlockEntity {

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/** Sentinel, not {@code 0}: tick 0 is a real game time. */
	public static final long NOT_HEARD = Long.MIN_VALUE;

	/** The game time last passed to {@link #heardUntil}, or {@link #NOT_HEARD}. */
	private long lastHeard = NOT_HEARD;

	public ShishiOdoshiBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.SHISHI_ODOSHI, pos, state);
	}

	public long lastHeard() {
		return lastHeard;
	}

	/**
	 * Stores the value as given; nothing here checks it against the current or previous time.
	 */
	public void heardUntil(long until) {
		lastHeard = until;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// No timeline.
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
