package com.ralvivio.v1.common.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Frozen: the attribute modifiers registered with it zero walking, flying and jumping; each tick it
 * also drops any motion left and stops a mob's navigation, so the body stays where it is.
 */
public final class FrozenEffect extends MobEffect {

    public FrozenEffect(MobEffectCategory category, int colour) {
        super(category, colour);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returns true at every duration and amplifier, so the effect runs on every tick. A
        // skipped tick would let leftover motion or a mob's path move the body.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        entity.setDeltaMovement(0, 0, 0);
        if (entity instanceof Mob mob) {
            mob.getNavigation().stop();
        }
        // Returning true keeps the effect in place until its duration ends.
        return true;
    }
}
