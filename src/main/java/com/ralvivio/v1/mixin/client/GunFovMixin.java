/*
 * Scales the local player's FOV modifier toward a gun's aim-down-sights zoom as aim progress
 * rises. The target is the gun definition's ADS zoom divided by the ironZoom of the rig matched to
 * the held item, or by 1 if no rig matches. The blend is then weighted by the FOV effect scale
 * option.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.firearm.LocalGun;
import com.ralvivio.v1.client.wonder.WonderRigs;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.wonder.WonderGunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
abstract class GunFovMixin {

    @Inject(method = "getFieldOfViewModifier", at = @At("RETURN"), cancellable = true)
    private void ouka$gunZoom(boolean firstPerson, float effectScale, CallbackInfoReturnable<Float> cir) {
        Minecraft minecraft = Minecraft.getInstance();
        // Other client players share this class; only the local player's modifier is changed.
        if ((Object) this != minecraft.player) {
            return;
        }
        GunDefinition gun = LocalGun.definition();
        if (gun == null) {
            return;
        }
        float aim = LocalGun.aimProgress(1.0F);
        if (aim <= 0.0F) {
            return;
        }
        WonderRigs.Rig rig = WonderRigs.rig(WonderGunItem.rosterOf(minecraft.player.getMainHandItem()));
        float riggedZoom = rig == null ? 1.0F : rig.placement().ironZoom();
        // Example: ADS zoom 0.6 with no rig gives target 0.6; aim 0.5 lerps to 0.8, and
        // effectScale 1 keeps 0.8, so a vanilla modifier of 1.1 becomes 0.88. With effectScale 0
        // the factor is always 1.
        float target = gun.ads().zoom() / riggedZoom;
        float factor = Mth.lerp(effectScale, 1.0F, Mth.lerp(aim, 1.0F, target));
        cir.setReturnValue(cir.getReturnValue() * factor);
    }
}
