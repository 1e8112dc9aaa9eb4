package com.ralvivio.v1.mixin;

import com.ralvivio.v1.common.registry.OukaEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Stamina effect: divide each {@code causeFoodExhaustion} by 2^(amplifier+1), capped at 2^8, before
 * vanilla adds it. No effect, no change.
 */
@Mixin(Player.class)
abstract class PlayerStaminaMixin {

    /**
     * Divides the amount before vanilla adds it to the exhaustion level.
     */
    @ModifyVariable(method = "causeFoodExhaustion", at = @At("HEAD"), argsOnly = true)
    private float ouka$stamina(float exhaustion) {
        MobEffectInstance effect = ((Player) (Object) this).getEffect(OukaEffects.STAMINA);
        // Amplifier 0 halves; amplifier 2 divides by 8; amplifier 7 and above cap at 256. The cap
        // keeps the shift in range.
        return effect == null ? exhaustion : exhaustion / (1 << Math.min(effect.getAmplifier() + 1, 8));
    }
}
