/*
 * Mixin-generated accessors for LivingEntity's private damageCooldownTime field; callers cast any
 * LivingEntity to this interface to use them.
 */
package com.ralvivio.v1.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Direct read/write of {@link LivingEntity}'s private {@code damageCooldownTime}.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityHurtCooldownAccessor {

    /**
     * Writes the field directly, with no checks or other logic.
     */
    @Accessor("damageCooldownTime")
    void ouka$setDamageCooldownTime(int value);

    @Accessor("damageCooldownTime")
    int ouka$getDamageCooldownTime();
}
