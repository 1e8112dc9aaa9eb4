package com.ralvivio.v1.common.projectile;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * A status effect applied by Ouka's weapons. This class carries no logic of its own beyond its
 * category and colour.
 */
public final class OukaStatusEffect extends MobEffect {

    /**
     * Only category and colour are passed on; behaviour comes from wherever the effect is applied.
     */
    public OukaStatusEffect(MobEffectCategory category, int colour) {
        super(category, colour);
    }
}
