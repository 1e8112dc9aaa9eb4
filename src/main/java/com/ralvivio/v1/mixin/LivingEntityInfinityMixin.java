package com.ralvivio.v1.mixin;

import com.ralvivio.v1.limitless.GojoCombo;
import com.ralvivio.v1.limitless.Infinity;
import com.ralvivio.v1.limitless.SprintMomentum;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Infinity at the damage seam. At {@code hurtServer}'s head the incoming hit is reported to
 * {@link GojoCombo} and {@link SprintMomentum}, and the hurt is cancelled when
 * {@link Infinity#shouldNullify} says so. On return, hits that landed are reported to {@link GojoCombo}.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityInfinityMixin {

    /**
     * Combo and momentum hear about every incoming hit, including ones Infinity then nullifies.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void ouka$infinityIncoming(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        LivingEntity victim = (LivingEntity) (Object) this;
        GojoCombo.onIncomingHit(victim, source, amount);
        SprintMomentum.onIncomingDamage(victim, amount);
        // Returning false reports the hit as not taken, so vanilla applies no damage or knockback.
        if (Infinity.shouldNullify(victim, source)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void ouka$infinityLanded(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        // Only hits that landed reach onLandedHit; nullified ones return false here.
        if (cir.getReturnValue()) {
            GojoCombo.onLandedHit((LivingEntity) (Object) this, source, amount);
        }
    }
}
