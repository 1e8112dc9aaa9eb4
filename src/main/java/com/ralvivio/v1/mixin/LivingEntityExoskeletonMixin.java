package com.ralvivio.v1.mixin;

import com.ralvivio.v1.gear.HazardExoskeleton;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hazard Exoskeleton damage easing at the incoming-damage seam. {@code @ModifyVariable} on the
 * first {@code float} param is exact here: {@code hurtServer(ServerLevel, DamageSource, float)} has
 * exactly one. The decision is left to {@link HazardExoskeleton#eased}.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityExoskeletonMixin {

    /**
     * The source is passed along so HazardExoskeleton can tell fall and fire damage from other
     * kinds.
     */
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float ouka$exoskeletonEasesFallAndFire(float amount, ServerLevel level, DamageSource source, float original) {
        // Returning amount unchanged leaves the hit as vanilla would apply it.
        return HazardExoskeleton.eased((LivingEntity) (Object) this, source, amount);
    }
}
