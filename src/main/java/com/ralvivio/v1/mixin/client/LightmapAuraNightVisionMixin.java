/*
 * After vanilla fills the lightmap render state, raises its night vision intensity to the value
 * AuraFormulas.nightVision derives from the local player's NIGHT_VISION aura level, but only when
 * that value is higher. A player with no aura attachment reads AuraLevels.NONE instead.
 */
package com.ralvivio.v1.mixin.client;

import com.ralvivio.v1.common.aura.AuraFormulas;
import com.ralvivio.v1.common.aura.AuraLevels;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.registry.OukaAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightmapRenderStateExtractor.class)
abstract class LightmapAuraNightVisionMixin {

    @Inject(method = "extract", at = @At("RETURN"))
    private void ouka$auraNightVision(LightmapRenderState state, float partialTick, CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        float aura = AuraFormulas.nightVision(player.getAttachedOrElse(OukaAttachments.AURA, AuraLevels.NONE).level(AuraChannel.NIGHT_VISION));
        // Keeping the larger value means a weaker aura never lowers a stronger vanilla intensity:
        // vanilla 1.0 with aura 0.4 stays 1.0, while vanilla 0.0 with aura 0.4 becomes 0.4.
        if (aura > state.nightVisionEffectIntensity) {
            state.nightVisionEffectIntensity = aura;
        }
    }
}
