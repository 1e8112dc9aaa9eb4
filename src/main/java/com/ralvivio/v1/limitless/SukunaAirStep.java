package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Sukuna's aerial dash/lift: in mid-air, a CAPPED number of times, an air-dash
 * launches him toward — or away from — his look direction with an upward boost,
 * keeping a small share of his current vertical speed.
 */
public final class SukunaAirStep {

    /** Air-dashes (forward or backward) allowed before he must touch the ground again. */
    public static final int MAX_AIR_STEPS = 5;

    /**
     * A unit look vector times 1.1 sets the horizontal launch speed; the old horizontal motion is
     * discarded.
     */
    public static final double HORIZONTAL_SCALE = 1.1;
    /**
     * Only 15% of the current vertical speed carries over, so a fast fall is mostly cancelled by a
     * dash.
     */
    public static final double KEEP_VERTICAL    = 0.15;
    public static final double VERTICAL_SCALE   = 1.1;
    /**
     * A flat upward boost added on top of the look pitch. Example: looking level while falling at
     * -0.5 gives y = -0.075 + 0 + 0.22 = 0.145.
     */
    public static final double LIFT             = 0.22;

    private SukunaAirStep() {}

    /** Air-dashes already spent since Sukuna last touched the ground. */
    public static int used(ServerPlayer player) {
        return player.getAttachedOrElse(OukaAttachments.SUKUNA_AIR_STEPS, 0);
    }

    /** Air-dashes left before he must land. */
    public static int remaining(ServerPlayer player) {
        // Floored at 0 in case the stored count ever goes past the cap.
        return Math.max(0, MAX_AIR_STEPS - used(player));
    }

    /**
     * Fires the dash in the look direction — forward, or straight back when
     * {@code backwards} — not the keyboard-facing axis. Requires Sukuna, mid-air,
     * out of liquids, not flying, and an air-dash left.
     */
    public static boolean tryAirStep(ServerPlayer player, boolean backwards) {
        if (Limitless.state(player).character() != LimitlessState.SUKUNA) return false;
        if (player.onGround() || player.isInWater() || player.isInLava()
                || player.getAbilities().flying) return false;
        int used = used(player);
        if (used >= MAX_AIR_STEPS) return false;

        Vec3 dir = player.getLookAngle().normalize();
        // A fallback direction keeps the launch finite if the look vector is degenerate.
        if (dir.lengthSqr() < 1.0e-4) dir = new Vec3(0, 0, 1);
        // Backwards also flips the vertical part, so looking up and dashing back launches downward
        // before the lift is added.
        if (backwards) dir = dir.scale(-1.0);

        Vec3 current = player.getDeltaMovement();
        Vec3 launch = new Vec3(
                dir.x * HORIZONTAL_SCALE,
                current.y * KEEP_VERTICAL + dir.y * VERTICAL_SCALE + LIFT,
                dir.z * HORIZONTAL_SCALE);
        LimitlessVelocity.setDeltaMovement(player, launch);
        // Resetting fall distance means a dash taken mid-fall stops fall damage that has built up
        // so far.
        player.fallDistance = 0.0F;
        player.setAttached(OukaAttachments.SUKUNA_AIR_STEPS, used + 1);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.55F, 1.65F);
        return true;
    }

    /** Clears the air-dash count the moment Sukuna touches ground (or a liquid). */
    public static void tick(ServerPlayer player) {
        // This returns early when nothing is stored, so grounded players skip the checks.
        if (!player.hasAttached(OukaAttachments.SUKUNA_AIR_STEPS)) return;
        if (player.onGround() || player.isInWater() || player.isInLava()) {
            player.removeAttached(OukaAttachments.SUKUNA_AIR_STEPS);
        }
    }
}
