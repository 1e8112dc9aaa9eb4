/*
 * Brackets each GameRenderer.render call with HollowNukeSphere.beginFrame at its head and endFrame
 * at its return. It also lets HollowNukeSphere.frameOit force useImprovedTransparency to report
 * true.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.render.HollowNukeSphere;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
abstract class GameRendererNukeMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void ouka$nukeFrameBegin(CallbackInfo ci) {
        HollowNukeSphere.beginFrame();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void ouka$nukeFrameEnd(CallbackInfo ci) {
        HollowNukeSphere.endFrame();
    }

    @Inject(method = "useImprovedTransparency", at = @At("HEAD"), cancellable = true)
    private void ouka$nukeFrameOit(CallbackInfoReturnable<Boolean> cir) {
        // When frameOit is false nothing is set and vanilla's own answer stands, so this hook can
        // only turn improved transparency on, never off.
        if (HollowNukeSphere.frameOit()) {
            cir.setReturnValue(true);
        }
    }
}
