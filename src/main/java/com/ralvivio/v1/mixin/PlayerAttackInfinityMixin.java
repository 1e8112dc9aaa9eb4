/*
 * Hooks Player.attack at its head so that GojoCombo sees each melee attack and its target before
 * any vanilla attack logic runs.
 */
package com.ralvivio.v1.mixin;

import com.ralvivio.v1.limitless.GojoCombo;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports each player melee attack to {@link GojoCombo} before vanilla handles it.
 */
@Mixin(Player.class)
abstract class PlayerAttackInfinityMixin {

    @Inject(method = "attack", at = @At("HEAD"))
    private void ouka$infinityAttack(Entity target, CallbackInfo ci) {
        // This is not cancellable, so the attack always goes on; GojoCombo is told even of attacks
        // that vanilla then does nothing with.
        GojoCombo.onAttackEntity((Player) (Object) this, target);
    }
}
