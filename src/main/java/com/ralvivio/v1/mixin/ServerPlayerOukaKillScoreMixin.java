/*
 * Stops kill scoring for the ServerPlayer instances that OukaFakePlayers reports as its own, by
 * cancelling awardKillScore before it runs; other players are scored as usual.
 */
package com.ralvivio.v1.mixin;

import com.ralvivio.v1.industry.common.OukaFakePlayers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fake players don't score: {@code awardKillScore} is skipped for Ouka's own fake players.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerOukaKillScoreMixin {

    /**
     * A cancellable HEAD injection lets the whole method be skipped, so none of its scoring side
     * effects happen.
     */
    @Inject(method = "awardKillScore", at = @At("HEAD"), cancellable = true)
    private void ouka$machinesKeepNoScore(Entity victim, DamageSource killingBlow, CallbackInfo ci) {
        if (OukaFakePlayers.isOurs((ServerPlayer) (Object) this)) {
            // Cancelling a void method just returns early; the victim and killing blow are not
            // looked at.
            ci.cancel();
        }
    }
}
