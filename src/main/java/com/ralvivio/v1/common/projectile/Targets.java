package com.ralvivio.v1.common.projectile;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalEntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Who Ouka fights and who she doesn't — decided once, here, for projectiles and sweeps alike.
 *
 * An ally is not merely a non-hostile: a tamed wolf is not an {@link Enemy}, but neither is it fair
 * game. Hostility beyond vanilla {@link Enemy} is earned by hunting the shooter, which is what
 * {@link Mob#getTarget()} answers.
 */
public final class Targets {

    private Targets() {}

    /**
     * Whether {@code victim} is fair game for {@code shooter}, in this order:
     * <ol>
     *   <li>a non-living or dead entity, or the shooter themself, is never a target;</li>
     *   <li>a player or an <em>ally</em> (a tame owned by the shooter) is never a target; then</li>
     *   <li>a vanilla {@link Enemy}; or</li>
     *   <li>another {@link Mob} that is currently hunting the shooter.</li>
     * </ol>
     *
     * A {@code null} shooter never satisfies (4).
     */
    public static boolean isEnemy(@Nullable Entity shooter, Entity victim) {
        // Ruling out the shooter first means a mob with the shooter as its target is never the
        // shooter itself.
        if (!(victim instanceof LivingEntity living) || !living.isAlive() || victim == shooter) return false;
        if (victim instanceof Player) return false; // players are never targets
        // The ally test comes before the Enemy test, so a tame that is also an Enemy is still
        // spared.
        if (isAlly(shooter, victim)) return false;

        if (victim instanceof Enemy) return true;
        // A neutral mob becomes an enemy only while its current target is this very shooter.
        if (victim instanceof Mob mob && shooter != null && mob.getTarget() == shooter) return true;
        return false;
    }

    /**
     * Whether {@code victim} is one of the shooter's own — any player, or a tame the shooter owns.
     *
     * Written against {@link OwnableEntity} rather than any one tame kind, so that every ownable
     * creature is recognised.
     */
    public static boolean isAlly(@Nullable Entity shooter, Entity victim) {
        // This holds even for a null shooter, so players are allies of ownerless rounds too.
        if (victim instanceof Player) return true; // every player counts as an ally
        if (shooter == null) return false;

        if (victim instanceof OwnableEntity owned) {
            var owner = owned.getOwnerReference();
            // Ownership is compared by UUID, so a tame still counts when its owner reference is
            // not loaded.
            return owner != null && shooter.getUUID().equals(owner.getUUID());
        }
        return false;
    }

    /**
     * Whether {@code victim} is a boss: the conventional Fabric boss tag, or one of the vanilla
     * Wither, Ender Dragon and Warden.
     */
    public static boolean isBoss(Entity victim) {
        EntityType<?> type = victim.getType();
        // The vanilla types are listed as well as the tag, so they count even if a datapack leaves
        // them out of the tag.
        return victim.typeHolder().is(ConventionalEntityTypeTags.BOSSES)
            || type == EntityTypes.WITHER
            || type == EntityTypes.ENDER_DRAGON
            || type == EntityTypes.WARDEN;
    }
}
