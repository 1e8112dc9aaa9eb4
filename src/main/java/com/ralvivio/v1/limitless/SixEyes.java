/*
 * Builds the target readout for a player. findLookedLivingTarget picks the nearest living entity
 * whose slightly inflated box is hit by a look ray of SIGHT_RANGE blocks. payload fills a
 * SixEyesTargetSyncPayload with that entity's name, health, pools, output, remaining Black Flash
 * zone ticks and chance, or returns NONE when nothing is hit. sync sends it only to clients that
 * can receive this payload type. Players report their Limitless pools and output; any other entity
 * reads as empty pools and output 100.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.limitless.net.SixEyesTargetSyncPayload;

import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Server-side "within 20m sight" scan + payload build for the Six Eyes target readout. */
public final class SixEyes {
    /** Player-relative sight reach (20m). */
    public static final double SIGHT_RANGE = 20.0;
    /**
     * Starts above the reach, so the first candidate whose hit point is within SIGHT_RANGE
     * replaces it.
     */
    static final double NEAREST_START = SIGHT_RANGE + 1.0;

    private SixEyes() {
    }

    /** The nearest living entity along the player's look ray (alive, in line of sight, excluding
     *  self and spell entities), or null. */
    public static LivingEntity findLookedLivingTarget(ServerPlayer player) {
        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle().normalize();
        Vec3 end = eye.add(dir.scale(SIGHT_RANGE));

        // Sweeps the player's box along the look direction, so every entity the ray could reach is
        // gathered before the precise clip test.
        AABB search = player.getBoundingBox().expandTowards(dir.scale(SIGHT_RANGE)).inflate(1.0);
        LivingEntity best = null;
        double bestDistance = NEAREST_START;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, search,
                e -> e != player && e.isAlive() && !Infinity.isLimitlessSpell(e) && player.hasLineOfSight(e))) {
            // The 0.25 inflation widens small targets. clip gives the point where the ray enters
            // the box, or empty if the ray misses it.
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.25).clip(eye, end);
            if (hit.isEmpty()) continue;

            // Compares the distance to the hit point, not to the entity's position, so the nearer
            // box surface along the ray wins.
            double distance = eye.distanceTo(hit.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    public static SixEyesTargetSyncPayload payload(ServerPlayer player, long now) {
        LivingEntity target = findLookedLivingTarget(player);
        if (target == null) {
            return SixEyesTargetSyncPayload.NONE;
        }

        // The Black Flash chance is scaled to a percentage: 0.15 is sent as 15.
        return new SixEyesTargetSyncPayload(true, target.getDisplayName().getString(),
                target.getHealth(), target.getMaxHealth(),
                cursedEnergy(target), reversedCursedTechnique(target),
                output(target, now), zoneRemainingTicks(target, now),
                (float) (BlackFlash.currentChance(target, false, now) * 100.0));
    }

    public static void sync(ServerPlayer player, long now) {
        // Skips clients that did not register this payload type, so nothing is sent to them.
        if (!ServerPlayNetworking.canSend(player, SixEyesTargetSyncPayload.TYPE)) return;
        ServerPlayNetworking.send(player, payload(player, now));
    }

    // Non-player targets have no pools and read as 0.
    static float cursedEnergy(LivingEntity target) {
        return target instanceof ServerPlayer player ? Limitless.state(player).cursedEnergy() : 0.0F;
    }

    static float reversedCursedTechnique(LivingEntity target) {
        return target instanceof ServerPlayer player ? Limitless.state(player).reversedCursedTechnique() : 0.0F;
    }

    /** Non-player targets read as a baseline output of 100. */
    static int output(LivingEntity target, long now) {
        return target instanceof ServerPlayer player ? LimitlessOutput.playerPercent(player, now, false) : 100;
    }

    static int zoneRemainingTicks(LivingEntity target, long now) {
        if (!BlackFlash.zoneActive(target, now)) return 0;
        // Remaining ticks are zoneUntil minus now, floored at 0. A zone ending at tick 1200, read
        // at 1150, reports 50.
        return (int) Math.max(0L, BlackFlash.timers(target).zoneUntil() - now);
    }
}
