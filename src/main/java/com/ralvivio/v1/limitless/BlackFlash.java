/*
 * Decides whether a player's melee hit becomes a Black Flash and applies the rewards. A success
 * multiplies damage by 2.5, starts a Zone window with 3x regen, restores RCT, shortens the domain
 * cooldown and knocks the victim back. Per-player timers and the configured base chance are kept
 * in separate attachments. boost is the damage hook and gets its odds from currentChance: the base
 * percent plus a combo bonus, times the zone, next-hit, Amplification and Divergent Fist factors.
 * A static flag set by performTechniqueImpact, together with Divergent Fist's own flag, stops
 * re-entrant damage from rolling again.
 */
package com.ralvivio.v1.limitless;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Black Flash mechanic: combo-scaled chance, server-authored temporary Zone effects, and on-hit
 * effects.
 */
public final class BlackFlash {
    /**
     * Chances are in percent, so 0.1 means 0.1%, which currentChance turns into 0.001.
     */
    public static final double BASE_CHANCE_PERCENT = 0.1;
    public static final double COMBO_CHANCE_PER_HIT_PERCENT = 0.05; // +5 bp per hit
    public static final double MAX_COMBO_BASE_CHANCE_PERCENT = 5.0; // 500 bp
    /**
     * 3,600 ticks is 3 minutes of Zone, 200 ticks is 10 s of boosted regen, and 2,400 ticks is a
     * 2-minute domain refund.
     */
    public static final int ZONE_TICKS = 3_600;
    public static final int REGEN_TICKS = 200;
    public static final int DOMAIN_COOLDOWN_REFUND_TICKS = 2_400;
    /**
     * Points added on RCT's 0–100 scale.
     */
    public static final float RCT_RESTORE_PERCENT = 30.0f;
    public static final float DAMAGE_MULTIPLIER = 2.5f;
    public static final float REGEN_MULTIPLIER = 3.0f;
    public static final int ZONE_OUTPUT_PERCENT = 120;
    public static final double ZONE_CHANCE_FACTOR = 2.0;
    public static final double NEXT_BOOST_CHANCE_FACTOR = 5.0;
    public static final double AMPLIFICATION_CHANCE_FACTOR = 1.1;
    public static final double DIVERGENT_CHANCE_FACTOR = 1.1;
    /**
     * Damage multipliers for an empty main hand, chosen by the current ability.
     */
    public static final float EQUIPPED_PUNCH_LAPSE_BLUE = 1.25f;
    public static final float EQUIPPED_PUNCH_REVERSAL_RED = 1.5f;

    // On-hit knockback
    public static final double KNOCKBACK_HORIZONTAL = 1.6;
    public static final double KNOCKBACK_VERTICAL = 0.36;
    /**
     * Caps the scale used for the vertical push, so the vertical part never goes above 0.36 × 4 =
     * 1.44.
     */
    public static final double KNOCKBACK_VERTICAL_CAP = 4.0;
    private static final double NEAR_ZERO = 1e-4;
    private static final double CHANCE_CAP = 1.0;

    /**
     * true only during performTechniqueImpact's hurtServer call, so boost does not roll on damage
     * the technique deals itself. It is static, so one flag serves every player.
     */
    private static boolean specialPunch;

    /**
     * zoneUntil and regenUntil are absolute game ticks, with 0 meaning unset. nextBoost gives the
     * hit after a Black Flash its 5x chance factor. Missing fields decode to these defaults.
     */
    public record Timers(long zoneUntil, boolean nextBoost, long regenUntil) {
        public static final Timers NONE = new Timers(0L, false, 0L);
        public static final Codec<Timers> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.optionalFieldOf("zone_until", 0L).forGetter(Timers::zoneUntil),
                Codec.BOOL.optionalFieldOf("next_boost", false).forGetter(Timers::nextBoost),
                Codec.LONG.optionalFieldOf("regen_until", 0L).forGetter(Timers::regenUntil)
        ).apply(i, Timers::new));
    }

    private BlackFlash() {}

    /**
     * Stored clamped to 0–100 percent.
     */
    public static void setChancePercent(LivingEntity e, double percent) {
        e.setAttached(OukaAttachments.BLACK_FLASH_CHANCE, Mth.clamp(percent, 0.0, 100.0));
    }

    public static void clearChancePercent(LivingEntity e) {
        e.removeAttached(OukaAttachments.BLACK_FLASH_CHANCE);
    }

    public static Timers timers(Entity e) {
        return e.getAttachedOrElse(OukaAttachments.BLACK_FLASH, Timers.NONE);
    }

    public static boolean zoneActive(Entity e, long now) {
        long until = timers(e).zoneUntil();
        return until > 0L && now < until;
    }

    /**
     * Gives 120 while the Zone is active and 0 otherwise.
     */
    public static int outputOverride(ServerPlayer player, long now) {
        return zoneActive(player, now) ? ZONE_OUTPUT_PERCENT : 0;
    }

    /**
     * 3x until regenUntil, then 1x.
     */
    public static float regenMultiplier(ServerPlayer player, long now) {
        long until = timers(player).regenUntil();
        return until > 0L && now < until ? REGEN_MULTIPLIER : 1.0f;
    }

    public static boolean isSpecialPunchDamage() {
        return specialPunch;
    }

    /**
     * Rejects a null, dead or self victim and any amount that is not positive. The !(amount > 0f)
     * form also rejects NaN. The flag is cleared in finally, so an exception cannot leave later
     * hits unable to roll.
     */
    public static boolean performTechniqueImpact(ServerLevel level, ServerPlayer player, LivingEntity victim, float amount) {
        if (victim == null || !victim.isAlive() || victim == player || !(amount > 0f)) return false;
        specialPunch = true;
        try {
            return victim.hurtServer(level, level.damageSources().playerAttack(player), amount);
        } finally {
            specialPunch = false;
        }
    }

    public static float boost(LivingEntity victim, DamageSource source, float amount, ServerLevel level) {
        // Only direct player melee counts. The guards skip technique and Divergent Fist
        // re-entries, sources that are not players, self-hits, and hits whose direct entity is not
        // the player.
        if (specialPunch || DivergentFistDamage.isDoubling() || !(amount > 0f)) return amount;
        if (!(source.getEntity() instanceof ServerPlayer player) || player == victim) return amount;
        if (!source.is(DamageTypes.PLAYER_ATTACK) || source.getDirectEntity() != player) return amount;

        long now = level.getGameTime();
        // The unarmed factor is applied before the roll, so it stacks with a Black Flash: 4 damage
        // with Reversal Red becomes 6, then 15.
        if (player.getMainHandItem().isEmpty()) {
            amount *= equippedPunchFactor(Limitless.state(player));
        }
        Timers timers = timers(player);
        boolean nextBoost = timers.nextBoost();
        // The next-hit boost is used up by any qualifying hit, before the roll, whether or not
        // that hit succeeds.
        if (nextBoost) player.setAttached(OukaAttachments.BLACK_FLASH, new Timers(timers.zoneUntil(), false, timers.regenUntil()));

        double chance = currentChance(player, nextBoost, now);
        // nextDouble is in [0, 1), so a chance of 1 always hits and a chance of 0 never does.
        if (player.getRandom().nextDouble() < chance) {
            grant(player, victim, now);
            return amount * DAMAGE_MULTIPLIER;
        }
        return amount;
    }

    static float equippedPunchFactor(LimitlessState state) {
        return switch (state.ability()) {
            case LimitlessState.ABILITY_LAPSE_BLUE -> EQUIPPED_PUNCH_LAPSE_BLUE;
            case LimitlessState.ABILITY_REVERSAL_RED -> EQUIPPED_PUNCH_REVERSAL_RED;
            default -> 1.0f;
        };
    }

    public static double configuredChancePercent(LivingEntity e) {
        return Mth.clamp(e.getAttachedOrElse(OukaAttachments.BLACK_FLASH_CHANCE, BASE_CHANCE_PERCENT), 0.0, 100.0);
    }

    /**
     * Adds 0.05 points per combo hit, capped at 5%. For example, 0.1 + 20 × 0.05 = 1.1%. A
     * configured value already at 5% or more is returned unchanged. Entities that are not players
     * get no combo bonus.
     */
    public static double effectiveBaseChancePercent(LivingEntity attacker, long now) {
        double configured = configuredChancePercent(attacker);
        if (!(attacker instanceof ServerPlayer player)) return configured;
        if (configured >= MAX_COMBO_BASE_CHANCE_PERCENT) return configured;
        double bonus = GojoCombo.combo(player) * COMBO_CHANCE_PER_HIT_PERCENT;
        return Math.min(MAX_COMBO_BASE_CHANCE_PERCENT, configured + bonus);
    }

    /**
     * The factors multiply: 1.1% becomes 0.011, doubles to 0.022 in the Zone, and reaches 0.11 on
     * a next-boost hit. The result is then clamped to [0, 1].
     */
    public static double currentChance(LivingEntity attacker, boolean nextBoost, long now) {
        double chance = effectiveBaseChancePercent(attacker, now) / 100.0;
        if (zoneActive(attacker, now)) chance *= ZONE_CHANCE_FACTOR;
        if (nextBoost) chance *= NEXT_BOOST_CHANCE_FACTOR;
        if (attacker instanceof ServerPlayer player) {
            if (GojoTechniques.isAmplificationActive(player)) chance *= AMPLIFICATION_CHANCE_FACTOR;
            if (GojoTechniques.isDivergentFistActive(player)) chance *= DIVERGENT_CHANCE_FACTOR;
        }
        return Mth.clamp(chance, 0.0, 1.0);
    }

    private static void grant(ServerPlayer attacker, LivingEntity victim, long now) {
        long regenUntil = now + REGEN_TICKS;
        // Replaces all timers: the Zone restarts for 3,600 ticks from now, nextBoost is armed for
        // the next hit, and regen runs for 200 ticks.
        attacker.setAttached(OukaAttachments.BLACK_FLASH, new Timers(now + ZONE_TICKS, true, regenUntil));
        // Amplifier 0, with the ambient, particle and icon flags all off.
        attacker.addEffect(new MobEffectInstance(OukaEffects.ZONE, ZONE_TICKS, 0, false, false, false));
        restoreReversedCursedTechnique(attacker, RCT_RESTORE_PERCENT);
        reduceDomainCooldown(attacker, DOMAIN_COOLDOWN_REFUND_TICKS, now);
        attacker.sendOverlayMessage(Component.literal("Black Flash!"));

        // At scale 1 the push is 1.6 horizontally and 0.36 upward, added to the victim's current
        // velocity.
        applyKnockback(attacker, victim, 1.0);
    }

    static void restoreReversedCursedTechnique(ServerPlayer player, float percent) {
        LimitlessState state = Limitless.state(player);
        // 100 × percent / 100 is just the clamped percent. With 30 restored, a value of 85 becomes
        // 100 after the cap.
        float restored = Math.min(100.0f, state.reversedCursedTechnique()
                + 100.0f * Mth.clamp(percent, 0.0f, 100.0f) / 100.0f);
        Limitless.setState(player, state.withReversedCursedTechnique(restored));
    }

    static void reduceDomainCooldown(ServerPlayer player, int ticks, long now) {
        LimitlessState state = Limitless.state(player);
        long ready = state.domainReadyTick();
        // Nothing changes when ticks ≤ 0 or nothing is cooling down (ready ≤ 0). ready never moves
        // before now: ready 5000, now 4000 and 2,400 ticks give max(4000, 2600) = 4000.
        if (ticks <= 0 || ready <= 0L) return;
        Limitless.setState(player, state.withDomainReadyTick(Math.max(now, ready - ticks)));
    }

    static void applyKnockback(LivingEntity attacker, LivingEntity victim, double scale) {
        Vec3 offset = victim.position().subtract(attacker.position());
        // When the victim is nearly on the attacker's spot, the attacker's look direction gives
        // the push direction.
        if (offset.horizontalDistanceSqr() < NEAR_ZERO) offset = attacker.getLookAngle();
        Vec3 flat = new Vec3(offset.x, 0.0, offset.z).normalize();
        Vec3 push = new Vec3(flat.x * KNOCKBACK_HORIZONTAL * scale,
                KNOCKBACK_VERTICAL * Math.min(scale, KNOCKBACK_VERTICAL_CAP), flat.z * KNOCKBACK_HORIZONTAL * scale);
        LimitlessVelocity.setDeltaMovement(victim, victim.getDeltaMovement().add(push));
    }

    /**
     * Clears the timers and the Zone effect but keeps the configured chance attachment.
     */
    public static void clearTemporaryState(ServerPlayer player) {
        player.removeAttached(OukaAttachments.BLACK_FLASH);
        player.removeEffect(OukaEffects.ZONE);
    }
}
