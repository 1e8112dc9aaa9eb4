/*
 * Offers vertical scroll to DismantlePatternPicker before vanilla sees it, and cancels vanilla's
 * handling, such as hotbar slot switching, whenever the picker returns true. Only dy is passed on,
 * so horizontal scroll never reaches the picker.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.limitless.DismantlePatternPicker;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
abstract class LimitlessScrollMixin {

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void ouka$dismantlePatternScroll(long window, double dx, double dy, CallbackInfo ci) {
        if (DismantlePatternPicker.onScroll(dy)) {
            ci.cancel();
        }
    }
}
