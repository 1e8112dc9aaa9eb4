package com.ralvivio.v1.limitless;

import com.ralvivio.v1.mixin.LivingEntityHurtCooldownAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Kamutoke's lightning strike. Server-side: the strike resolves against
 * the first entity or block along the wielder's line of sight, puts the
 * weapon on cooldown, and a few ticks later deals radius damage at impact.
 *
 * <p>Damage against players goes through {@link LimitlessOutput}.
 */
public final class KamutokeStrike {
    private KamutokeStrike() {}

    /** How far the strike reaches along the line of sight. */
    public static final double LIGHTNING_RANGE = 64.0;

    /** Per-weapon cooldown after a strike. */
    public static final int USE_COOLDOWN_TICKS = 30;

    /** Damage at the impact point, falling linearly to (1 - FALLOFF)x. */
    public static final float STRIKE_DAMAGE = 28.0F;

    /**
     * Splash radius in blocks; victims are measured from their torso, so a tall entity whose feet
     * are inside the box can still be skipped.
     */
    public static final double IMPACT_RADIUS = 5.0;

    /**
     * Fraction of damage lost at the edge: 28 at the centre, 28 * (1 - 0.55) = 12.6 at 5 blocks,
     * 20.3 at 2.5 blocks.
     */
    public static final float FALLOFF = 0.55F;

    /** Delay between the strike and its impact. */
    public static final int IMPACT_DELAY_TICKS = 4;

    /**
     * Slowness lasts 60 ticks at amplifier 2, which is the third level of the effect; it is only
     * applied when the hit lands.
     */
    public static final int SHOCK_SLOWNESS_TICKS = 60;
    public static final int SHOCK_SLOWNESS_AMPLIFIER = 2;
    public static final int FIRE_TICKS = 60;

    /**
     * Horizontal push is scaled onto a unit vector, so every pushed victim gets the same 1.25
     * speed regardless of distance.
     */
    public static final double PUSH_HORIZONTAL = 1.25;
    public static final double PUSH_UP = 0.65;

    /**
     * Strikes where the player is looking. Blocks are clipped first, then
     * entities are swept up to that point. The cooldown goes on immediately;
     * the damage lands a few ticks later at the resolved point.
     *
     * @param player the wielder (must be server-side)
     * @param kamutoke the weapon stack to put on cooldown
     * @param swingVisual whether to swing the main hand for this strike;
     *        {@code false} when the caller has already swung
     * @return whether a strike was scheduled (false if the stack is empty,
     *         on cooldown, or nothing was hit)
     */
    public static boolean strike(ServerPlayer player, ItemStack kamutoke, boolean swingVisual) {
        if (!(player.level() instanceof ServerLevel level)) return false;
        if (kamutoke.isEmpty() || player.getCooldowns().isOnCooldown(kamutoke)) return false;

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(LIGHTNING_RANGE));
        BlockHitResult block = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss counts as the full range squared so the entity sweep still covers all 64 blocks;
        // a block hit caps the sweep so entities behind walls are ignored.
        double blockDistSq = block.getType() == HitResult.Type.MISS
                ? LIGHTNING_RANGE * LIGHTNING_RANGE
                : block.getLocation().distanceToSqr(eye);
        // The search box is the player's box stretched along the look vector and padded by one
        // block, so targets at the edge of the ray are still candidates.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(look.scale(LIGHTNING_RANGE)).inflate(1.0),
                entity -> entity != player && entity.isAlive() && !entity.isSpectator() && entity.isPickable(),
                blockDistSq);

        Vec3 impact;
        // An entity in front of the block wins, and the impact lands at its feet rather than at
        // the ray's contact point.
        if (entityHit != null) {
            impact = entityHit.getEntity().position();
        } else if (block.getType() != HitResult.Type.MISS) {
            // Stepping out along the hit face puts the impact in the air cell against the clicked
            // face, not inside the solid block.
            BlockPos above = block.getBlockPos().relative(block.getDirection());
            impact = Vec3.atBottomCenterOf(above);
        } else {
            return false; // Nothing hit — no strike, no cooldown.
        }

        // These copies feed the delayed lambda; the impact runs later against this level and
        // wielder even if the player has moved or changed level by then.
        ServerLevel serverLevel = level;
        ServerPlayer wielder = player;
        // Queued before the cooldown and stat so a scheduled strike always pays; the impact point
        // is fixed now and is not re-aimed when it fires.
        ServerWork.queue(IMPACT_DELAY_TICKS, () -> applyStrikeImpact(serverLevel, wielder, impact));
        player.getCooldowns().addCooldown(kamutoke, USE_COOLDOWN_TICKS);
        player.awardStat(Stats.ITEM_USED.get(kamutoke.getItem()));
        if (swingVisual) {
            player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
        }
        return true;
    }

    /**
     * The impact: splash damage, slowness, fire and knockback around the
     * impact point, then the thunder sounds. Damage to players goes through
     * {@link LimitlessOutput}.
     */
    static void applyStrikeImpact(ServerLevel level, ServerPlayer striker, Vec3 impact) {
        // The box is a cube; the distance check below trims it to a sphere around the impact.
        AABB radius = new AABB(impact, impact).inflate(IMPACT_RADIUS);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, radius,
                victim -> victim != striker && victim.isAlive())) {
            Vec3 torso = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
            double distance = torso.distanceTo(impact);
            // Victims in the box's corners are further than the radius and are skipped, which
            // keeps the falloff factor within 0..1.
            if (distance > IMPACT_RADIUS) continue;
            float base = STRIKE_DAMAGE
                    * (1.0F - FALLOFF * (float) (distance / IMPACT_RADIUS));
            // Only players go through the output scaling; mobs take the raw falloff damage.
            float damage = victim instanceof ServerPlayer vp
                    ? LimitlessOutput.outputDamage(base, vp, level.getGameTime(), false)
                    : base;
            // Reset the hurt cooldown so the splash always lands.
            ((LivingEntityHurtCooldownAccessor) victim).ouka$setDamageCooldownTime(0);
            // Slowness and fire follow only a hit the game accepted, but knockback below is
            // applied even when the damage was refused.
            if (victim.hurtServer(level, level.damageSources().source(DamageTypes.MAGIC, striker, striker), damage)) {
                victim.addEffect(new MobEffectInstance(
                        MobEffects.SLOWNESS, SHOCK_SLOWNESS_TICKS, SHOCK_SLOWNESS_AMPLIFIER, false, false, true));
                // Never shorten a longer fire already burning.
                victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), FIRE_TICKS));
            }
            // Y is zeroed so the direction is purely horizontal; the upward part comes from
            // PUSH_UP alone.
            Vec3 launch = victim.position().subtract(impact).multiply(1.0, 0, 1.0);
            // A victim standing on the impact point has no direction to normalise, so it gets no
            // push at all.
            if (launch.lengthSqr() > 1.0E-4) {
                Vec3 unit = launch.normalize();
                LimitlessVelocity.push(victim, unit.x * PUSH_HORIZONTAL, PUSH_UP, unit.z * PUSH_HORIZONTAL);
            }
        }
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER, 3.8F, 0.68F);
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.WEATHER, 2.4F, 0.82F);
    }
}
