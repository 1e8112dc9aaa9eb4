/*
 * Calls LoopSounds.allStopped at the start of every SoundEngine.stopAll, before vanilla halts its
 * channels, so LoopSounds is told each time the engine stops all sounds at once.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.sound.LoopSounds;

import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundEngine.class)
abstract class SoundEngineStopAllMixin {

    @Inject(method = "stopAll", at = @At("HEAD"))
    private void ouka$allStopped(CallbackInfo ci) {
        LoopSounds.allStopped();
    }
}
