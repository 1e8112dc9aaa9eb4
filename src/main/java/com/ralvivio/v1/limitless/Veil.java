package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaEntities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Projected containment sphere. Living entities that were not inside when it was cast are pushed
 * back out to its wall each tick (see {@link #tick(MinecraftServer)}); Limitless spell entities pass
 * through. Those inside at cast time, the caster included, move freely. The sphere expires after
 * {@link #LIFETIME_TICKS}.
 */
public final class Veil {

    public static final int MIN_RADIUS = 10;
    public static final int MAX_RADIUS = 30;
    public static final int LIFETIME_TICKS = 20 * 60;
    public static final int COOLDOWN_TICKS = 20 * 90;

    /** Flat CE fee to project one Veil into the world. */
    public static final float COST_CE = 15f;

    public static final double CENTRE_HEIGHT = 0.35;
    public static final double SCAN_FACTOR = 2.15; // wide AABB, narrowed by the boundary test
    public static final double PUSH_MIN_MARGIN = 0.45; // floor on the shove distance past the wall
    public static final double PUSH_WIDTH_FACTOR = 0.6; // shove scales with the intruder's width so they clear the wall
    public static final int DEFAULT_RADIUS = MIN_RADIUS;

    public record ActiveVeil(
            ResourceKey<Level> dimension,
            UUID owner,
            Vec3 center,
            int radius,
            long expiresAt,
            Set<UUID> initialInside
    ) {
    }

    /**
     * Shared across every dimension and never saved, so all Veils vanish on server restart; each
     * entry is filtered by owner and dimension.
     */
    private static final List<ActiveVeil> ACTIVE = new ArrayList<>();

    private Veil() {
    }

    /** Key edge. A press disables a live Veil or prompts for sizing; the release pays {@link #COST_CE}
     *  and projects a minimum-radius Veil, unless the press just disabled one. */
    public static boolean use(ServerPlayer player, boolean pressed) {
        if (pressed) {
            if (hasActive(player)) {
                disableActive(player);
                return true;
            }
            // Clears a stale flag so an earlier disable cannot swallow the release of this press.
            clearSuppressRelease(player);
            if (!isReady(player)) return false;
            player.sendSystemMessage(Component.literal("Veil: scroll to size"));
            return true;
        }
        // A release that follows a press which disabled a Veil ends here, so it neither charges CE
        // nor projects a new sphere.
        if (consumeSuppressRelease(player)) return true;
        // The cooldown is checked before the CE is spent, so a release during cooldown costs nothing;
        // spawn can still return false on dimension, after the fee is taken.
        if (!isReady(player)) return false;
        if (!Limitless.trySpend(player, COST_CE, 0f)) return false;
        return spawn(player, MIN_RADIUS);
    }

    /** Drop every Veil this player owns. */
    public static void clearOwner(ServerPlayer player) {
        ACTIVE.removeIf(veil -> veil.owner().equals(player.getUUID()));
    }

    /** Project the sized sphere. Radii below the minimum cancel; larger ones are clamped to the maximum. */
    public static boolean spawn(ServerPlayer player, int requestedRadius) {
        if (requestedRadius < MIN_RADIUS) {
            player.sendSystemMessage(Component.literal("Veil cancelled"));
            return false;
        }
        // One Veil per player: casting again turns the live one off without touching the cooldown.
        if (hasActive(player)) {
            disableActive(player);
            return false;
        }
        if (!isReady(player)) return false;
        if (!(player.level() instanceof ServerLevel level)) return false;

        // The clamp only caps the top, since radii under MIN_RADIUS were already rejected above.
        int radius = Mth.clamp(requestedRadius, MIN_RADIUS, MAX_RADIUS);
        // The centre rises with the radius: a radius of 10 puts it 3.5 blocks above the caster's
        // feet.
        Vec3 centre = player.position().add(0.0, radius * CENTRE_HEIGHT, 0.0);
        Set<UUID> inside = collectInitialInside(level, centre, radius);
        ACTIVE.add(new ActiveVeil(
                level.dimension(),
                player.getUUID(),
                centre,
                radius,
                level.getGameTime() + LIFETIME_TICKS,
                inside
        ));
        // The cooldown starts only when a Veil is actually projected; disabling never moves it.
        setReadyTick(player, level.getGameTime() + COOLDOWN_TICKS);
        player.sendSystemMessage(Component.literal("Veil " + radius));
        return true;
    }

    /** Turn off this player's Veil in the current dimension and suppress the release handling that
     *  follows the same press in {@link #use}. */
    public static boolean disableActive(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel)) return false;
        Iterator<ActiveVeil> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ActiveVeil veil = it.next();
            if (!veil.owner().equals(player.getUUID())
                    || !veil.dimension().equals(player.level().dimension())) continue;
            it.remove();
            player.setAttached(OukaAttachments.VEIL_SUPPRESS_RELEASE, true);
            player.sendSystemMessage(Component.literal("Veil disabled"));
            return true;
        }
        return false;
    }

    public static boolean hasActive(ServerPlayer player) {
        for (ActiveVeil veil : ACTIVE) {
            if (veil.owner().equals(player.getUUID())
                    && veil.dimension().equals(player.level().dimension())) {
                return true;
            }
        }
        return false;
    }

    /** Consume the release suppression installed by {@link #disableActive}; return {@code true}
     *  exactly once after it was set. */
    private static boolean consumeSuppressRelease(ServerPlayer player) {
        if (!player.getAttachedOrElse(OukaAttachments.VEIL_SUPPRESS_RELEASE, false)) return false;
        player.removeAttached(OukaAttachments.VEIL_SUPPRESS_RELEASE);
        return true;
    }

    private static void clearSuppressRelease(ServerPlayer player) {
        player.removeAttached(OukaAttachments.VEIL_SUPPRESS_RELEASE);
    }

    public static boolean isReady(ServerPlayer player) {
        long ready = player.getAttachedOrElse(OukaAttachments.VEIL_READY, 0L);
        // Outside a ServerLevel the player always counts as ready.
        return !(player.level() instanceof ServerLevel level) || level.getGameTime() >= ready;
    }

    private static void setReadyTick(ServerPlayer player, long tick) {
        player.setAttached(OukaAttachments.VEIL_READY, tick);
    }

    /** Ticks left on this player's Veil in the current dimension; 0 when there is none. */
    public static int activeRemainingTicks(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return 0;
        for (ActiveVeil veil : ACTIVE) {
            if (!veil.owner().equals(player.getUUID())
                    || !veil.dimension().equals(player.level().dimension())) continue;
            // Clamped at zero because the tick loop removes expired entries only when it next
            // runs.
            return (int) Math.max(0L, veil.expiresAt() - level.getGameTime());
        }
        return 0;
    }

    public static void tick(MinecraftServer server) {
        Iterator<ActiveVeil> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ActiveVeil veil = it.next();
            ServerLevel level = server.getLevel(veil.dimension());
            // A Veil whose dimension is not loaded is discarded, not kept for later.
            if (level == null || level.getGameTime() >= veil.expiresAt()) {
                it.remove();
                continue;
            }
            enforceBoundary(level, veil);
        }
    }

    /** Living bodies inside the Veil's sphere as it lands. The boundary never pushes these. */
    static Set<UUID> collectInitialInside(ServerLevel level, Vec3 centre, int radius) {
        Set<UUID> inside = new HashSet<>();
        double radiusSqr = (double) radius * radius;
        AABB box = AABB.ofSize(centre, radius * 2.0, radius * 2.0, radius * 2.0);
        for (LivingEntity living : level.getEntitiesOfClass(
                LivingEntity.class,
                box,
                e -> e.isAlive() && !isLimitlessSpell(e)
        )) {
            // Unlike the boundary test, this uses the full 3D distance from the centre, so
            // membership is a true sphere.
            if (living.position().distanceToSqr(centre) <= radiusSqr) {
                inside.add(living.getUUID());
            }
        }
        return inside;
    }

    static void enforceBoundary(ServerLevel level, ActiveVeil veil) {
        double radius = veil.radius();
        Vec3 centre = veil.center();
        // With SCAN_FACTOR 2.15 the box is slightly wider than the 2 * radius diameter, so bodies
        // just outside the wall are still fetched; the tests below narrow them.
        AABB scan = AABB.ofSize(centre, radius * SCAN_FACTOR, radius * SCAN_FACTOR, radius * SCAN_FACTOR);
        for (LivingEntity living : level.getEntitiesOfClass(
                LivingEntity.class,
                scan,
                e -> e.isAlive() && !isLimitlessSpell(e) && !veil.initialInside().contains(e.getUUID())
        )) {
            // The vertical test is a slab of half-height radius around the centre, not a sphere,
            // so the pushed region is a cylinder capped at centre.y ± radius.
            if (Math.abs(living.getY(0.5) - centre.y) > radius) continue;
            Vec3 offset = new Vec3(living.getX() - centre.x, 0.0, living.getZ() - centre.z);
            double distance = offset.length();
            // Only the horizontal distance is compared, so an intruder standing outside in XZ is
            // left alone whatever its height.
            if (distance >= radius) continue;

            // Below 1e-4 the offset cannot be normalised safely, so a look-based direction is used
            // instead.
            Vec3 dir = distance < 1e-4 ? horizontalFallback(living) : offset.normalize();
            // The target lies past the wall by at least PUSH_MIN_MARGIN, or by 0.6 of the body
            // width when wider; a 0.6-wide player lands at radius + 0.45, since 0.36 is below the
            // floor.
            double push = radius + Math.max(PUSH_MIN_MARGIN, living.getBbWidth() * PUSH_WIDTH_FACTOR);
            living.setPos(
                    centre.x + dir.x * push,
                    living.getY(),
                    centre.z + dir.z * push
            );
            // Cancel only the inward part of the horizontal motion.
            Vec3 motion = living.getDeltaMovement();
            // Inward speed is the negative dot product of the horizontal motion with the outward
            // direction; adding it back along dir zeroes that component and keeps the tangential
            // slide and vertical motion.
            double inward = -(motion.x * dir.x + motion.z * dir.z);
            if (inward > 0.0) {
                LimitlessVelocity.setDeltaMovement(living, motion.add(dir.x * inward, 0.0, dir.z * inward));
            }
        }
    }

    /** Horizontal away-from-wall direction for an entity standing exactly at the centre. */
    private static Vec3 horizontalFallback(LivingEntity living) {
        Vec3 look = living.getLookAngle().multiply(1.0, 0.0, 1.0);
        // Looking straight up or down leaves no horizontal component, so +X is used.
        if (look.lengthSqr() < 1e-4) return new Vec3(1.0, 0.0, 0.0);
        return look.normalize();
    }

    /** Limitless spell entities are never pushed by the Veil. */
    static boolean isLimitlessSpell(Entity entity) {
        EntityType<?> type = entity.getType();
        return type == OukaEntities.LAPSE_BLUE
                || type == OukaEntities.REVERSAL_RED
                || type == OukaEntities.HOLLOW_PURPLE
                || type == OukaEntities.DOMAIN_EXPANSION;
    }
}
