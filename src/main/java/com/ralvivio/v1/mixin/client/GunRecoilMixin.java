/*
 * Runs GunSprings.frame with the client instance at the start of each accumulated mouse movement
 * pass, before vanilla turns the accumulated delta into player rotation.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.firearm.GunSprings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
abstract class GunRecoilMixin {

    /**
     * MouseHandler's own client reference, shadowed so it can be handed to GunSprings.
     */
    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "handleAccumulatedMovement", at = @At("HEAD"))
    private void ouka$gunRecoil(CallbackInfo ci) {
        GunSprings.frame(minecraft);
    }
}
