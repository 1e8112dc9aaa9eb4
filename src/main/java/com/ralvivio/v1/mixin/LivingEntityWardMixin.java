package com.ralvivio.v1.mixin;

import com.ralvivio.v1.sorcery.ward.WardFields;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bulwark wards: cancels {@code hurtServer} before the damage goes through when
 * {@link WardFields#shields} reports that a ward field protects the victim.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityWardMixin {

    /**
     * Returning false reports the hit as not taken.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void ouka$wardBulwark(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        // Skip the shield check entirely when the level has no bulwarks.
        if (WardFields.bulwarks(level) > 0
                && WardFields.shields((LivingEntity) (Object) this, level, source, amount)) {
            // Cancelling means no damage is applied; other head injectors may still have run
            // first.
            cir.setReturnValue(false);
        }
    }
}
