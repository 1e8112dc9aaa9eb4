package com.ralvivio.v1.mixin;

import com.ralvivio.v1.limitless.BlackFlash;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Black Flash payoff: lets {@link BlackFlash} amplify incoming damage at {@code hurtServer}'s head.
 * {@code @ModifyVariable} on the {@code float} parameter is exact here: the method has a single float arg.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityBlackFlashMixin {

    /**
     * Shares hurtServer's head with other float modifiers; the amount seen here may already be
     * changed by them.
     */
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float ouka$blackFlash(float amount, ServerLevel level, DamageSource source, float original) {
        // BlackFlash decides both whether to boost and by how much; returning amount unchanged
        // means no boost.
        return BlackFlash.boost((LivingEntity) (Object) this, source, amount, level);
    }
}
