/*
 * Takes over first-person arm and item rendering whenever the local player's main-hand stack
 * resolves to a WonderGunItem roster. The main-hand call draws the gun through WonderFirstPerson
 * inside its own pose push and pop, and vanilla rendering is cancelled for both hands, so the off
 * hand draws nothing while such a gun is held.
 */
package com.ralvivio.v1.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.wonder.WonderFirstPerson;
import com.ralvivio.v1.wonder.WonderGunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class FirstPersonGunMixin {

    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void ouka$gunInFirstPerson(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands, float partialTick, float xRot, InteractionHand hand, float attack, ItemStack stack, float inverseArmHeight, PoseStack pose, SubmitNodeCollector nodes, int light, CallbackInfo ci) {
        LocalPlayer local = Minecraft.getInstance().player;
        // The roster check always reads the main hand, whichever hand is being submitted; a null
        // player or a null roster leaves vanilla rendering untouched for that call.
        if (local == null || WonderGunItem.rosterOf(local.getMainHandItem()) == null) {
            return;
        }
        if (hand == InteractionHand.MAIN_HAND) {
            pose.pushPose();
            WonderFirstPerson.submit(partialTick, pose, nodes, light);
            pose.popPose();
        }
        ci.cancel();
    }
}
