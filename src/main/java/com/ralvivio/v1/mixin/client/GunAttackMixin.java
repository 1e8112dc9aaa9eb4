/*
 * While ArsenalKeys.armed() is true, cancels vanilla's attack on the first click and again on each
 * held-button tick, so the left click neither hits entities nor keeps breaking blocks.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.firearm.ArsenalKeys;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
abstract class GunAttackMixin {

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void ouka$gunTrigger(CallbackInfoReturnable<Boolean> cir) {
        if (ArsenalKeys.armed()) {
            // Returning false here reports to vanilla's caller that no attack took place.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void ouka$gunHold(boolean leftClick, CallbackInfo ci) {
        if (ArsenalKeys.armed()) {
            ci.cancel();
        }
    }
}
