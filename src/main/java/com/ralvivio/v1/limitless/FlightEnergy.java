/*
 * Lets a Gojo player fly outside creative and spectator while a 0–100 flight-energy meter and
 * cursed energy last. Each flying tick drains both and grounds the player when either runs out.
 * Each tick on the ground recharges the meter and grants mayfly only when it is effectively full
 * and CE could be paid. An attachment flag records that this code granted mayfly, so only that
 * grant is revoked.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.limitless.domain.DomainVictims;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

/** Gojo cursed-energy flight. */
public final class FlightEnergy {
    public static final float MAX_ENERGY = 100f;
    /**
     * Full energy lasts about 60 ticks (3 s) of flight. Recharging from empty takes 300 ticks (15
     * s).
     */
    public static final float DRAIN_PER_TICK = 1.6666666f;
    public static final float RECHARGE_PER_TICK = 1f / 3f;
    public static final float CE_DRAIN_PER_TICK = 0.05f;
    public static final float REFLIGHT_ENERGY = 99.999f;

    private FlightEnergy() {}

    public static float energy(ServerPlayer player) {
        return player.getAttachedOrElse(OukaAttachments.FLIGHT_ENERGY, MAX_ENERGY);
    }

    public static void setEnergy(ServerPlayer player, float energy) {
        // Stored clamped to 0–100.
        player.setAttached(OukaAttachments.FLIGHT_ENERGY, Math.max(0f, Math.min(MAX_ENERGY, energy)));
    }

    private static boolean granted(ServerPlayer player) {
        return player.getAttachedOrElse(OukaAttachments.FLIGHT_MAYFLY_GRANTED, false);
    }

    private static void setGranted(ServerPlayer player, boolean granted) {
        player.setAttached(OukaAttachments.FLIGHT_MAYFLY_GRANTED, granted);
    }

    /**
     * Only checks that the player is flying outside creative and spectator.
     */
    public static boolean isFlyingWithLimitless(ServerPlayer player) {
        return !player.isCreative() && !player.isSpectator() && player.getAbilities().flying;
    }

    private static boolean gojoActive(ServerPlayer player) {
        return Limitless.state(player).character() == LimitlessState.GOJO;
    }

    public static void tick(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) return;
        // Domain-locked players are frozen: no drain, recharge or revocation.
        if (DomainVictims.isLocked(player.getUUID())) return;
        if (!gojoActive(player)) {
            disableFlight(player);
            return;
        }

        float energy = energy(player);
        Abilities abilities = player.getAbilities();
        boolean changed = false;
        if (abilities.flying) {
            energy = Math.max(0f, energy - DRAIN_PER_TICK);
            // CE is spent every flying tick, and a failed payment grounds the player in the same
            // tick.
            boolean paid = Limitless.trySpend(player, CE_DRAIN_PER_TICK, 0f);
            if (energy <= 0f || !paid) {
                abilities.flying = false;
                // Revokes mayfly only when this class granted it.
                if (granted(player)) {
                    abilities.mayfly = false;
                    setGranted(player, false);
                }
                changed = true;
                if (!paid) player.sendSystemMessage(Component.literal("Not enough CE: Flight"));
            }
            // Reset every flying tick, including the tick the player is grounded, so fall distance
            // counts only from then.
            player.fallDistance = 0.0;
        } else {
            energy = Math.min(MAX_ENERGY, energy + RECHARGE_PER_TICK);
            // canSpend only checks the cost and spends nothing.
            boolean canFly = energy >= REFLIGHT_ENERGY
                    && Limitless.state(player).canSpend(CE_DRAIN_PER_TICK, 0f);
            if (canFly) {
                if (!abilities.mayfly) {
                    abilities.mayfly = true;
                    setGranted(player, true);
                    changed = true;
                }
            } else if (granted(player)) {
                abilities.mayfly = false;
                setGranted(player, false);
                changed = true;
            }
        }
        setEnergy(player, energy);
        // Sends the ability change to the client, and only when something changed.
        if (changed) player.onUpdateAbilities();
    }

    /**
     * Does nothing unless this class granted mayfly.
     */
    public static void disableFlight(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator() || !granted(player)) return;
        Abilities abilities = player.getAbilities();
        abilities.flying = false;
        abilities.mayfly = false;
        setGranted(player, false);
        player.onUpdateAbilities();
    }
}
