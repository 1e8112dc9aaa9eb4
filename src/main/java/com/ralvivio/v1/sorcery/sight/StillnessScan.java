/*
 * Picks up to a configured count of living bodies inside the caster's view cone and range, puts
 * each under a time lock for one lease, and records their ids as the caster's bound list. scan
 * gathers candidates in a cube around the eye, trims them to a sphere and a cone, and keeps the
 * best-aligned ones sorted in shared static slots. apply then locks them, meters players through
 * holdPlayer, swaps the new ids into the state and plays a bind or release sound. release empties
 * the bound list without touching locks already applied.
 */
package com.ralvivio.v1.sorcery.sight;

import com.ralvivio.v1.common.projectile.Targets;
import com.ralvivio.v1.common.registry.OukaEffects;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.sorcery.data.SightRules;
import com.ralvivio.v1.sorcery.data.SorceryData;

import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Stillness's read of the scene — a fixed array of reused slots rather than a per-scan list, and a sort
 * that caps the held set (and its cost) at the configured count. The chosen bodies are held in time lock
 * and the caster's bound list is updated from them.
 */
final class StillnessScan {

    /**
     * Upper bound on held bodies; the slot arrays are sized by it and the configured target count
     * is clamped to it.
     */
    private static final int TARGET_CAP = 8;

    /**
     * Shared by every scan, so one scan must finish before another begins; slots past the current
     * count hold stale data.
     */
    private static final LivingEntity[] CHOSEN = new LivingEntity[TARGET_CAP];
    private static final double[] CHOSEN_DOT = new double[TARGET_CAP];
    /**
     * Ids of the bodies kept by the current apply, staged here before being copied into the
     * caster's bound list.
     */
    private static final int[] NEXT = new int[TARGET_CAP];

    private StillnessScan() {}

    static void scan(ServerPlayer caster, Sights.State state, long now) {
        SightRules rules = SorceryData.current().sight();
        ServerLevel level = caster.level();
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getViewVector(1f);
        double range = rules.stillRange();
        // Cosine of the cone's half-angle: a 30-degree setting gives about 0.866, and a body whose
        // direction cosine falls below it lies outside the cone.
        double minDot = Math.cos(Math.toRadians(rules.stillConeDegrees()));

        AABB box = new AABB(eye.x - range, eye.y - range, eye.z - range,
                eye.x + range, eye.y + range, eye.z + range);
        // The box is a cube, so its corners reach past range; the distance test below trims
        // candidates to a sphere.
        List<LivingEntity> found = level.getEntitiesOfClass(LivingEntity.class, box, target ->
                target != caster
                        && target.isAlive()
                        && !(target instanceof ArmorStand)
                        && (target instanceof Player || !target.isInvulnerable()));

        // Clamped to 1..TARGET_CAP, so a zero or negative setting still holds one body and a
        // larger one cannot overrun the slots.
        int want = Math.max(1, Math.min(rules.stillTargets(), TARGET_CAP));
        int count = 0;
        for (int n = 0; n < found.size(); n++) {
            LivingEntity living = found.get(n);
            Vec3 aim = living.getBoundingBox().getCenter();
            double dx = aim.x - eye.x;
            double dy = aim.y - eye.y;
            double dz = aim.z - eye.z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A body centred on the eye has no direction to measure and would divide by zero
            // below.
            if (dist < 1.0e-6 || dist > range) {
                continue;
            }
            // Cosine between the look vector and the direction to the body's centre, since the
            // view vector is unit length and dividing by dist normalises the offset.
            double dot = (dx * look.x + dy * look.y + dz * look.z) / dist;
            // The cheap cone and worst-slot tests run before eligible, which performs a block
            // raycast; a tie with the worst kept body does not displace it.
            if (dot < minDot || (count == want && dot <= CHOSEN_DOT[want - 1])
                    || !eligible(caster, living, eye, aim, now)) {
                continue;
            }
            // Below capacity a slot is appended; when full, the worst slot is overwritten, since
            // the test above proved the newcomer beats it. With want 2 and dots [0.9, 0.8], a 0.95
            // lands in slot 1, shifts past 0.9 and ends as [0.95, 0.9].
            int i = count < want ? count++ : want - 1;
            // insertion sort, best-aligned first
            while (i > 0 && CHOSEN_DOT[i - 1] < dot) {
                CHOSEN[i] = CHOSEN[i - 1];
                CHOSEN_DOT[i] = CHOSEN_DOT[i - 1];
                i--;
            }
            CHOSEN[i] = living;
            CHOSEN_DOT[i] = dot;
        }

        apply(caster, state, rules, count, now);
        // Drops the entity references so the static slots keep no bodies alive between scans.
        Arrays.fill(CHOSEN, null);
    }

    private static boolean eligible(ServerPlayer caster, LivingEntity living, Vec3 eye, Vec3 aim, long now) {
        if (Targets.isBoss(living)) {
            return false;
        }
        // Players are screened by game mode, the PvP rule and their post-hold immunity; the ally
        // check applies only to non-players.
        if (living instanceof ServerPlayer victim) {
            if (victim.isCreative() || victim.isSpectator() || victim.isInvulnerable()
                    || !SorceryPvp.mayAffect(caster, victim)) {
                return false;
            }
            if (now < Sights.stateOf(victim).immuneUntil) {
                return false;
            }
        } else if (Targets.isAlly(caster, living)) {
            return false;
        }
        // line of sight: blocked by any colliding block
        ClipContext clip = new ClipContext(eye, aim, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                CollisionContext.empty());
        // MISS means no block collider lies between eye and centre; fluids are ignored, so water
        // does not block the view.
        return caster.level().clip(clip).getType() == HitResult.Type.MISS;
    }

    /**
     * Counts a player's continuous hold time; once another lease would exceed the limit the player is
     * released and made immune for a while.
     */
    private static boolean holdPlayer(ServerPlayer victim, SightRules rules, long now) {
        Sights.State held = Sights.stateOf(victim);
        // A gap longer than two scan intervals means the hold was broken, so the count starts
        // over.
        if (now - held.lastHeldAt > rules.stillScanTicks() * 2L) {
            held.heldTicks = 0;
        }
        // With scan 10, lease 20 and max 60, holds pass while the count is 0 through 40; at 50, 50
        // + 20 exceeds 60, so the player is freed and made immune, with lastHeldAt left unchanged.
        if (held.heldTicks + rules.stillLeaseTicks() > rules.playerMaxTicks()) {
            held.heldTicks = 0;
            held.immuneUntil = now + rules.playerImmuneTicks();
            return false;
        }
        held.lastHeldAt = now;
        held.heldTicks += rules.stillScanTicks();
        return true;
    }

    private static void apply(ServerPlayer caster, Sights.State state, SightRules rules, int count, long now) {
        int kept = 0;
        boolean added = false;
        for (int i = 0; i < count; i++) {
            LivingEntity living = CHOSEN[i];
            // Non-players are always held; a player refused by holdPlayer loses the slot without
            // another candidate taking it.
            if (!(living instanceof ServerPlayer victim) || holdPlayer(victim, rules, now)) {
                boolean fresh = !state.holds(living.getId());
                // The lock lasts one lease, so a body stays frozen only while later scans keep
                // renewing it.
                living.addEffect(new MobEffectInstance(OukaEffects.TIME_LOCK, rules.stillLeaseTicks(), 0, true, false,
                        true), caster);
                if (living instanceof Mob mob) {
                    mob.setTarget(null);
                    mob.getNavigation().stop();
                }
                added |= fresh;
                NEXT[kept++] = living.getId();
            }
        }
        boolean removed = false;
        // Stops at the first previously bound id missing from the new set, since one is enough to
        // choose the release sound.
        for (int i = 0; i < state.boundCount && !removed; i++) {
            removed = !contains(NEXT, kept, state.bound[i]);
        }
        // kept never exceeds TARGET_CAP, so state.bound must have room for that many ids.
        System.arraycopy(NEXT, 0, state.bound, 0, kept);
        state.boundCount = kept;
        // A new binding takes priority, so a scan that both gains and loses bodies plays only the
        // bind sound.
        if (added) {
            OukaSounds.toPlayer(caster, OukaSounds.SORCERY_SIGHT_BIND, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else if (removed) {
            OukaSounds.toPlayer(caster, OukaSounds.SORCERY_SIGHT_RELEASE, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    /**
     * Clears the bound list only; locks already applied run out their lease on their own.
     */
    static void release(ServerPlayer caster, Sights.State state) {
        if (state.boundCount > 0) {
            OukaSounds.toPlayer(caster, OukaSounds.SORCERY_SIGHT_RELEASE, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        state.boundCount = 0;
    }

    private static boolean contains(int[] ids, int count, int id) {
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }
}
