package com.ralvivio.v1.sorcery.sight;

import com.ralvivio.v1.common.projectile.Targets;
import com.ralvivio.v1.sorcery.data.SightRules;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.vein.SorceryService;
import com.ralvivio.v1.sorcery.vein.SpendKind;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Keen Sight: a hit on a weak point, paid for in spirit vein, deals more
 * damage.
 */
public final class KeenStrikes {

    private KeenStrikes() {}

    /**
     * Damage multiplier for a weapon hit. Without Keen Sight, or when the vein
     * cannot pay, only the ordinary headshot applies.
     *
     * <p>A keen strike on a boss is capped against its own maximum health.
     */
    public static float multiplier(ServerLevel level, ServerPlayer attacker,
                                   LivingEntity target, Vec3 point, boolean head,
                                   float headshot, float base) {
        // Without Keen Sight only the headshot counts.
        if (Sights.active(attacker) != Sight.KEEN) {
            // Keen flag off and multiplier 1, so only the head and headshot arguments matter.
            return WeakPoints.resolve(false, false, head, headshot, false, false, false, 1.0f);
        }

        SightRules sight = SorceryData.current().sight();
        boolean weakPoint = WeakPoints.hit(target, point.x, point.y, point.z);
        boolean adjudicates = target instanceof WeakPointHolder holder && holder.ownsWeakPointDamage();
        boolean victimIsPlayer = target instanceof Player;

        float damage = WeakPoints.resolve(true, weakPoint, head, headshot,
                adjudicates, victimIsPlayer, sight.keenPlayers(), sight.keenMultiplier());

        // Only a weak-point hit the target does not adjudicate itself, and that is not on a player
        // unless the rules allow players, costs vein; every other case returns damage unpaid.
        boolean through = weakPoint && !adjudicates && (!victimIsPlayer || sight.keenPlayers());
        if (!through) {
            return damage;
        }

        // A strike the vein cannot pay for counts as an ordinary hit.
        if (!SorceryService.trySpend(attacker, sight.keenStrikeCost(), SpendKind.CAST)) {
            // Same plain result as without Keen Sight: a failed spend never gives a bonus.
            return WeakPoints.resolve(false, false, head, headshot, false, false, false, 1.0f);
        }

        // Counted only after the spend succeeds, so the strike count matches paid strikes.
        Sights.keenStruck(attacker);
        return WeakPoints.capped(damage, Targets.isBoss(target),
                target.getMaxHealth(), base, sight.bossFraction());
    }

    /** Keen strikes this player has landed while connected. */
    public static int strikes(ServerPlayer player) {
        return Sights.strikes(player);
    }
}
