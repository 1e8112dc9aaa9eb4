/*
 * Runs the bayonet thrust in two steps: start records, per player, the game tick when the thrust
 * lands, and tick, called with the current time, fires it once that tick is reached. Both steps
 * read the melee data from the player's main-hand gun, so the thrust only lands if a melee part is
 * still mounted when it comes due.
 */
package com.ralvivio.v1.wonder;

import com.ralvivio.v1.firearm.server.GunService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The bayonet thrust from a mounted part's melee data. A started strike lands on the server after the
 * data's prep time, hitting living entities within its distance and inside its angle of the look line.
 */
public final class WonderMelee {
    public record Data(float distance, float rangeAngle, float damage, float knockback, float prepSeconds) { }

    /**
     * Maps a player UUID to the game tick when the pending thrust lands; it is a concurrent map,
     * and a new start replaces any thrust still pending.
     */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();

    private WonderMelee() { }

    @org.jspecify.annotations.Nullable
    public static Data bayonetOf(final ItemStack stack) {
        if (WonderGunItem.rosterOf(stack) == null) {
            return null;
        }
        final com.ralvivio.v1.firearm.GunMods mods = WonderGunItem.mods(stack);
        if (mods == null) {
            return null;
        }
        final java.util.Map<String, Data> melee = com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions.current().melee();
        // The first mounted part with melee data wins, in the mods map's iteration order.
        for (final Identifier id : mods.mounted().values()) {
            final String path = id.getPath();
            if (path.startsWith(WonderFit.PART_PREFIX)) {
                final Data data = melee.get(path.substring(WonderFit.PART_PREFIX.length()));
                if (data != null) {
                    return data;
                }
            }
        }
        return null;
    }

    public static GunService.ActionVerdict start(final ServerPlayer player) {
        final Data data = bayonetOf(player.getMainHandItem());
        if (data == null) {
            return GunService.ActionVerdict.UNKNOWN;
        }
        PENDING.put(player.getUUID(), player.level().getGameTime() + com.ralvivio.v1.firearm.GunRules.ticks(data.prepSeconds()));
        return GunService.ActionVerdict.STARTED;
    }

    public static void tick(final ServerPlayer player, final long now) {
        final Long due = PENDING.get(player.getUUID());
        if (due == null || now < due) {
            return;
        }
        // The entry is removed before striking, so each start lands at most once, even when the
        // bayonet is gone.
        PENDING.remove(player.getUUID());
        final Data data = bayonetOf(player.getMainHandItem());
        if (data != null) {
            strike(player, data);
        }
    }

    private static void strike(final ServerPlayer player, final Data data) {
        final ServerLevel level = player.level();
        final Vec3 eye = player.getEyePosition();
        final Vec3 look = player.getLookAngle();
        // A target is hit when it lies within the distance and within rangeAngle degrees of the look line.
        final double cos = Math.cos(Math.toRadians(data.rangeAngle()));
        final net.minecraft.world.damagesource.DamageSource source = player.damageSources().playerAttack(player);
        // The box is a cube of half-width distance around the eye; the checks below cut it down to
        // a sphere and a cone.
        for (final net.minecraft.world.entity.LivingEntity target : level.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class, new net.minecraft.world.phys.AABB(eye, eye).inflate(data.distance()),
                e -> e != player && e.isAlive())) {
            final Vec3 to = target.getBoundingBox().getCenter().subtract(eye);
            final double length = to.length();
            // look is a unit vector, so the ratio is the cosine of the angle off the look line.
            // With rangeAngle 60, cos is 0.5, and a target 45 degrees off (0.707) is hit. A zero
            // length is skipped so it is never divided by.
            if (length == 0 || length > data.distance() || to.dot(look) / length < cos) {
                continue;
            }
            target.hurtServer(level, source, data.damage());
        }
    }
}
