package com.ralvivio.v1.mixin;

import com.ralvivio.v1.sorcery.sight.Sights;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Time-Lock enforcement: while {@link Sights#locked} holds for a mob, setting a new non-null target
 * is short-circuited, so the mob acquires nothing to chase.
 */
@Mixin(Mob.class)
abstract class MobTimeLockMixin {

    /**
     * Clearing to null is always allowed, so a locked mob can still let go of its target.
     */
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void ouka$timeLocked(LivingEntity target, CallbackInfo ci) {
        // A cancelled call keeps the previous target, so a target set before the lock stays in
        // place.
        if (target != null && Sights.locked((Mob) (Object) this)) {
            ci.cancel();
        }
    }
}
