package com.ralvivio.v1.common.aura;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The Ouka Blessing: a cosmetic effect {@link AuraApplier} grants while any aura
 * reaches a player. It carries no behaviour of its own.
 */
public final class OukaBlessingEffect extends MobEffect {
	public OukaBlessingEffect(MobEffectCategory category, int color) {
		super(category, color);
	}
}
