package com.ralvivio.v1.mixin;

import com.ralvivio.v1.common.projectile.CircleEffects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Charm: a mob ignores a new target whenever {@link CircleEffects#charmedBy} reports it charmed
 * with respect to that target.
 */
@Mixin(Mob.class)
abstract class MobCharmMixin {

    /**
     * A null target means clearing the target; it is never blocked, so a charmed mob can still
     * drop aggression.
     */
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void ouka$charmed(LivingEntity target, CallbackInfo ci) {
        // Only the new assignment is refused; any target already held is kept.
        if (target != null && CircleEffects.charmedBy((Mob) (Object) this, target)) {
            ci.cancel();
        }
    }
}
