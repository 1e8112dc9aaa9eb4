/*
 * Adds custom arm poses to the player model once vanilla posing has finished: first the Wonder gun
 * arm pose, read from the render state, then the Reversal Red charge and throw for the live
 * player.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.client.renderer.ReversalRedThirdPersonAnimation;
import com.ralvivio.v1.client.wonder.WonderThirdPersonArms;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** After the vanilla pose: the arms raised to a held Wonder gun, then the Reversal Red charge and throw. */
@Mixin(PlayerModel.class)
abstract class PlayerModelPoseMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void ouka$pose(AvatarRenderState state, CallbackInfo ci) {
        // The mixin instance is the PlayerModel itself; the cast through Object lets the compiler
        // accept it.
        PlayerModel model = (PlayerModel) (Object) this;
        WonderThirdPersonArms.apply(model, state);
        // Reversal Red needs the Player entity, found by the render state's id in the client
        // level; with no level or a non-player entity, that step is skipped.
        if (Minecraft.getInstance().level != null
                && Minecraft.getInstance().level.getEntity(state.id) instanceof Player player) {
            ReversalRedThirdPersonAnimation.apply(player, model, state.ageInTicks);
        }
    }
}
