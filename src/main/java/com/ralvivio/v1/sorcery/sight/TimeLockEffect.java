package com.ralvivio.v1.sorcery.sight;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Still time's hold — the straight freeze that locks a body where it stands. Every tick it zeroes the
 * body's motion and, for mobs, stops the navigator, so the body stays nailed in place.
 */
public final class TimeLockEffect extends MobEffect {

    public TimeLockEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Runs on every tick of the effect so the body cannot build any motion between ticks.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        entity.setDeltaMovement(0, 0, 0);
        // Marks the entity for sync so clients see the zeroed motion rather than predicting
        // movement.
        entity.needsSync = true;
        if (entity instanceof Mob mob) {
            mob.getNavigation().stop();
        }
        // Returning true keeps the effect in place; the lease length alone ends it.
        return true;
    }
}
