package com.ralvivio.v1.common.projectile;

import com.ralvivio.v1.common.component.CircleColor;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaDamageTypes;
import com.ralvivio.v1.common.registry.OukaEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

/**
 * What each colour does to the thing a thrown circle strikes.
 *
 * <ul>
 *   <li>{@linkplain CircleColor#SAKURA_PINK Sakura Pink} slows and {@linkplain OukaAttachments charms}.</li>
 *   <li>{@linkplain CircleColor#CELESTIAL_WHITE Celestial White} makes the target glow.</li>
 *   <li>{@linkplain CircleColor#ABYSSAL_AZURE Abyssal Azure} freezes.</li>
 *   <li>{@linkplain CircleColor#EMERALD_RADIANCE Emerald Radiance} poisons — or, thrown at an ally,
 *       heals.</li>
 *   <li>{@linkplain CircleColor#ECLIPSE_OBSIDIAN Eclipse Obsidian} applies the eclipse effect.</li>
 *   <li>{@linkplain CircleColor#SOLAR_AMBER Solar Amber} deals extra damage to the undead.</li>
 *   <li>{@linkplain CircleColor#PRISMATIC_CHROMA Prismatic Chroma} hurts the undead harder too, and
 *       applies every effect in turn.</li>
 * </ul>
 *
 * <p>Burning is not done here but in {@link CircleImpactEntity}.</p>
 */
public final class CircleEffects {

    /**
     * All durations are in game ticks, 20 per second: 60 is three seconds, 100 is five.
     */
    public static final int SLOW_TICKS = 60;
    public static final int CHARM_TICKS = 60;
    public static final int GLOW_TICKS = 100;
    public static final int FREEZE_TICKS = 100;
    public static final int POISON_TICKS = 100;
    public static final int ECLIPSE_TICKS = 100;
    public static final int BURN_TICKS = 100;

    /** A thrown Emerald Radiance heals an ally by this much instead of hurting them. */
    public static final float ALLY_HEAL = 4.0F;

    /** Damage multiplier of Solar Amber and Prismatic Chroma against the undead. */
    public static final float UNDEAD_MULTIPLIER = 2.0F;

    private CircleEffects() {
    }

    /** Applies a thrown circle's damage and effects to whatever it struck. */
    public static void strike(ServerLevel level, CircleProjectileEntity projectile, Entity hit) {
        // Only living targets take damage or effects; anything else struck is left untouched.
        if (!(hit instanceof LivingEntity living)) {
            return;
        }
        Entity owner = projectile.getOwner();
        CircleColor color = projectile.color();

        // Emerald Radiance mends allies instead of hurting them.
        if (color == CircleColor.EMERALD_RADIANCE && Targets.isAlly(owner, hit)) {
            living.heal(ALLY_HEAL);
            return;
        }

        // Base hit is 8 damage; against the undead Solar Amber and Prismatic Chroma deal 8 × 2 =
        // 16.
        float amount = 8.0F;
        if ((color == CircleColor.SOLAR_AMBER || color == CircleColor.PRISMATIC_CHROMA)
                && hit.typeHolder().is(EntityTypeTags.UNDEAD)) {
            amount *= UNDEAD_MULTIPLIER;
        }
        living.hurtServer(level, OukaDamageTypes.circle(level, projectile, owner), amount);

        // Prismatic applies every status up to Eclipse Obsidian, one after another.
        if (color == CircleColor.PRISMATIC_CHROMA) {
            for (CircleColor each : CircleColor.values()) {
                // Relies on the enum order: only colours declared up to ECLIPSE_OBSIDIAN are
                // applied, so moving a constant in CircleColor changes what Prismatic applies.
                if (each.ordinal() <= CircleColor.ECLIPSE_OBSIDIAN.ordinal()) {
                    applyStatus(each, living, owner);
                }
            }
            return;
        }

        applyStatus(color, living, owner);
    }

    static void applyStatus(CircleColor color, LivingEntity living, @Nullable Entity owner) {
        // Immune targets still take the strike damage; only the statuses are skipped.
        if (living instanceof OukaStatusImmune) {
            return;
        }
        switch (color) {
            case SAKURA_PINK -> {
                // Slows, and charms a mob so it leaves the owner alone for a while.
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SLOW_TICKS, 1), owner);
                if (living instanceof Mob mob && owner != null) {
                    charm(mob, owner, CHARM_TICKS);
                }
            }
            case CELESTIAL_WHITE -> living.addEffect(new MobEffectInstance(MobEffects.GLOWING, GLOW_TICKS, 0), owner);
            case ABYSSAL_AZURE -> living.addEffect(new MobEffectInstance(OukaEffects.FROZEN, FREEZE_TICKS, 0), owner);
            case EMERALD_RADIANCE -> living.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, 1), owner);
            case ECLIPSE_OBSIDIAN -> living.addEffect(new MobEffectInstance(OukaEffects.ECLIPSE, ECLIPSE_TICKS, 0), owner);
            // Colours without a status here, such as Solar Amber, do nothing further.
            default -> {
            }
        }
    }

    /**
     * Charms {@code mob} towards {@code owner} for {@code ticks}, and drops its target if that was
     * the owner.
     */
    public static void charm(Mob mob, Entity owner, int ticks) {
        // Stores an absolute expiry game time, so the charm lapses without a timer; a new charm
        // replaces any earlier one from any charmer.
        mob.setAttached(OukaAttachments.CHARM,
                new OukaAttachments.Charm(owner.getUUID(), mob.level().getGameTime() + ticks));
        // Clearing only when the target is the owner leaves attacks on other entities alone.
        if (mob.getTarget() == owner) {
            mob.setTarget(null);
        }
    }

    /**
     * True only while the stored game time has not been reached and the charmer matches the
     * owner's UUID.
     */
    public static boolean charmedBy(Mob mob, Entity owner) {
        OukaAttachments.Charm charm = mob.getAttached(OukaAttachments.CHARM);
        return charm != null
                && charm.charmer().equals(owner.getUUID())
                && mob.level().getGameTime() < charm.until();
    }
}
