package com.ralvivio.v1.mixin;

import com.ralvivio.v1.gear.DismantleCapture;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Dismantle capture: at the head of {@link ServerLevel#addFreshEntity}, entities taken by
 * {@link DismantleCapture} are not spawned, and the call reports success.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelDismantleCaptureMixin {

    /**
     * Runs before the entity joins the world, so a captured entity never appears or ticks.
     */
    @Inject(method = "addFreshEntity", at = @At("HEAD"), cancellable = true)
    private void ouka$captureDismantledDrops(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (DismantleCapture.capture(entity)) {
            // Callers treat the spawn as successful and carry on as normal.
            cir.setReturnValue(true); // reported as spawned; the capture took it
        }
    }
}
