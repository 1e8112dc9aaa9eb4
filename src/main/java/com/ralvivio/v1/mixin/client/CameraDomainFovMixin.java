/*
 * Passes the camera's finished field of view through DomainOpeningFeel.fov, together with the
 * client, the camera position and the partial tick, and returns that result in place of vanilla's.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.render.DomainOpeningFeel;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Camera.class)
abstract class CameraDomainFovMixin {

    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void ouka$domainOpeningFov(float partialTicks, CallbackInfoReturnable<Float> cir) {
        Camera self = (Camera) (Object) this;
        // Vanilla's value, including zoom and effect changes, is read from cir before it is
        // replaced, so DomainOpeningFeel adjusts it rather than computing the field of view from
        // scratch.
        cir.setReturnValue(DomainOpeningFeel.fov(Minecraft.getInstance(), self.position(), partialTicks, cir.getReturnValue()));
    }
}
