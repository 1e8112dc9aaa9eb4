package com.ralvivio.v1.limitless;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

/** Centralizes Divergent Fist: an unarmed attack re-applies its pending damage as Divergent Fist damage. */
public final class DivergentFistDamage {
    /**
     * Set only inside hurtDoubled; shouldDouble and BlackFlash.boost read it to ignore the
     * re-entrant hurt call. Plain static, so single-threaded use is assumed.
     */
    private static boolean doubling;

    private DivergentFistDamage() {
    }

    public static boolean isDoubling() {
        return doubling;
    }

    public static boolean shouldDouble(LivingEntity victim, DamageSource source, float amount) {
        // Non-positive damage, re-entry, self-hits, indirect hits and armed hits are never
        // doubled.
        if (doubling || amount <= 0f) return false;
        if (!(source.getEntity() instanceof ServerPlayer attacker) || attacker == victim) return false;
        if (!source.is(DamageTypes.PLAYER_ATTACK) || source.getDirectEntity() != attacker) return false;
        return attacker.getMainHandItem().isEmpty()
                && com.ralvivio.v1.limitless.GojoTechniques.isDivergentFistActive(attacker);
    }

    /**
     * Re-enter the normal damage pipeline with the Divergent Fist amount, bypassing Black Flash's
     * separate attack multiplier. The guard prevents infinite recursion.
     */
    public static boolean hurtDoubled(LivingEntity victim, ServerLevel level, DamageSource source, float amount) {
        doubling = true;
        try {
            return victim.hurtServer(level, source, com.ralvivio.v1.limitless.GojoTechniques.divergentDamage(amount));
        } finally {
            doubling = false;
        }
    }
}
