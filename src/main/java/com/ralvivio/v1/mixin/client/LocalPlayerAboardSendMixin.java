/*
 * Calls ClientAboard.beforeSendPosition on the local player at the start of each sendPosition, so
 * any change it makes to the player is in place before vanilla builds its movement packets.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.maglev.aboard.ClientAboard;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
abstract class LocalPlayerAboardSendMixin {

    @Inject(method = "sendPosition", at = @At("HEAD"))
    private void ouka$aboardMoveFirst(CallbackInfo ci) {
        ClientAboard.beforeSendPosition((LocalPlayer) (Object) this);
    }
}
