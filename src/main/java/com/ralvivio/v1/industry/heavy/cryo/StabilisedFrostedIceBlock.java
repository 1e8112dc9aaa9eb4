package com.ralvivio.v1.industry.heavy.cryo;

import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Stabilised Frosted Ice: a half-transparent, slippery ice block and one of the Cryo
 * Compressor's products.
 */
public class StabilisedFrostedIceBlock extends HalfTransparentBlock {

	/** The block's friction (slipperiness). */
	public static final float FRICTION = 0.98f;

	/**
	 * The friction and other behaviour come from frostedProperties(), passed in by the caller.
	 */
	public StabilisedFrostedIceBlock(Properties properties) {
		super(properties);
	}

	/** Ice-like settings: glass sound, no occlusion, never a spawn surface, never suffocating and
	 * never blocking the view. */
	public static BlockBehaviour.Properties frostedProperties() {
		// The three predicates always return false, so no mob spawns on it and it never suffocates
		// or blocks the view, whatever the state or position.
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.ICE)
				.strength(0.5f)
				.friction(FRICTION)
				.sound(SoundType.GLASS)
				.noOcclusion()
				.isValidSpawn((state, level, pos, type) -> false)
				.isSuffocating((state, level, pos) -> false)
				.isViewBlocking((state, level, pos, view) -> false);
	}
}
