package com.ralvivio.v1.mixin;

import com.ralvivio.v1.common.aura.AuraFormulas;
import com.ralvivio.v1.common.aura.AuraLevels;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.registry.OukaAttachments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Threads the victim's Aura into {@code getDamageAfterMagicAbsorb}, applied to the value it returns.
 * Player-only by type guard; skips {@code bypasses_effects}/{@code bypasses_resistance} damage; skipped
 * entirely at zero RESISTANCE channel. The fire-resistance half is a {@link ModifyVariable} on
 * {@code hurtServer}'s damage argument — see its doc.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityAuraMixin {

    /**
     * Runs on the value vanilla returns, so Aura resistance stacks after armor, enchantment and
     * effect mitigation rather than replacing them.
     */
    @Inject(method = "getDamageAfterMagicAbsorb", at = @At("RETURN"), cancellable = true)
    private void ouka$auraResistance(DamageSource source, float damage, CallbackInfoReturnable<Float> cir) {
        // The pattern match binds player for the attachment read below; every other living entity
        // keeps the vanilla result.
        if (!((Object) this instanceof ServerPlayer player)) {
            return; // players only
        }
        // Damage tagged to bypass effects or resistance must not be reduced, matching how vanilla
        // treats those tags.
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS) || source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            return; // unmitigable damage stays unmitigated
        }
        // A player with no Aura attachment reads as AuraLevels.NONE, so the zero check below
        // covers missing data too.
        float resistance = player.getAttachedOrElse(OukaAttachments.AURA, AuraLevels.NONE)
                .level(AuraChannel.RESISTANCE);
        // At zero the return value is left as vanilla set it, so the formula is never called.
        if (resistance > 0.0F) {
            cir.setReturnValue(AuraFormulas.afterResistance(cir.getReturnValueF(), resistance));
        }
    }

    /**
     * Fire resistance is a partial resistance: the fire-tagged {@code damage} argument is scaled at
     * {@code hurtServer}'s head via {@link AuraFormulas#afterFireResistance}. Levels that
     * {@link AuraFormulas#fireImmune} reports as immune are left untouched here. Same type guard as above.
     */
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float ouka$auraPartialFireResistance(float amount, ServerLevel level, DamageSource source, float original) {
        // Only players carry the Aura channel read here; other entities get amount back unchanged.
        if (!((Object) this instanceof ServerPlayer player)) {
            return amount; // players only
        }
        // Non-fire damage passes through; this hook only handles the fire channel.
        if (!source.is(DamageTypeTags.IS_FIRE)) {
            return amount;
        }
        float fire = player.getAttachedOrElse(OukaAttachments.AURA, AuraLevels.NONE)
                .level(AuraChannel.FIRE_RESISTANCE);
        // Immune levels are skipped so this scaling never runs for them.
        if (fire <= 0.0F || AuraFormulas.fireImmune(fire)) {
            return amount; // nothing at 0; immune levels are not scaled here
        }
        return AuraFormulas.afterFireResistance(amount, fire);
    }
}
