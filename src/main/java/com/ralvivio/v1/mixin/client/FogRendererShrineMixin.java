/*
 * After vanilla sets up fog, hands the camera position, whether the camera sits in a fog medium
 * (any FogType other than NONE), and the FogData vanilla produced to
 * MalevolentShrineVisual.applyFog.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.render.MalevolentShrineVisual;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FogRenderer.class)
abstract class FogRendererShrineMixin {

    @Inject(method = "setupFog", at = @At("RETURN"))
    private void ouka$malevolentShrineFog(Camera camera, int renderDistanceChunks, DeltaTracker deltaTracker, float darkenWorldAmount, ClientLevel level, CallbackInfoReturnable<FogData> cir) {
        // The return value is never replaced here, so any shrine change must be made on the
        // FogData object vanilla returned; injecting at RETURN means that object is already filled
        // in when it is passed on.
        MalevolentShrineVisual.applyFog(camera.position(), camera.getFluidInCamera() != FogType.NONE, cir.getReturnValue());
    }
}
