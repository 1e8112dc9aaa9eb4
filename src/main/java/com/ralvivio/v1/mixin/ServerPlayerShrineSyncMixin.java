/*
 * After a player changes dimension, SukunaShrine sends its shrine visuals again to that one
 * player.
 */
package com.ralvivio.v1.mixin;

import com.ralvivio.v1.limitless.SukunaShrine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-sends Sukuna shrine visuals to a player after a dimension change.
 */
@Mixin(ServerPlayer.class)
abstract class ServerPlayerShrineSyncMixin {

    /**
     * TAIL runs after the vanilla dimension-change triggers have finished; the origin level is
     * received but not used here.
     */
    @Inject(method = "triggerDimensionChangeTriggers", at = @At("TAIL"))
    private void ouka$syncShrineAfterDimensionChange(ServerLevel origin, CallbackInfo ci) {
        // Only this player is sent the visuals, not others in the level.
        SukunaShrine.syncVisualsTo((ServerPlayer) (Object) this);
    }
}
