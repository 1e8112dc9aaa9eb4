package com.ralvivio.v1.sorcery.sight;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * A weak point's geometry and damage scaling.
 *
 * <p>The weak point of an ordinary body is a band of its head. The trace keeps a small broadening —
 * {@value #GROW} — around the box, so a near miss still counts.
 */
public final class WeakPoints {

    /** Slack around a weak point, in blocks. */
    public static final double GROW = 0.05;

    private WeakPoints() {}

    /**
     * The weak point of {@code entity}, as {@code {minX,minY,minZ,maxX,maxY,maxZ}} written into
     * {@code out6}, or {@code false} where there is none. A body that owns its own weak point supplies it
     * directly ({@link #holderBox}); any other body gets the eye-level head band off its hitbox.
     * Allocation-free.
     */
    public static boolean box(LivingEntity entity, double[] out6) {
        if (entity instanceof WeakPointHolder holder) {
            return holderBox(holder, out6);
        }
        AABB b = entity.getBoundingBox();
        // minY is not passed: the band's floor comes from the eye, not the hitbox bottom.
        return headBand(b.minX, b.minZ, b.maxX, b.maxY, b.maxZ, entity.getEyeY(), out6);
    }

    /**
     * The weak point a {@link WeakPointHolder} body owns — written into {@code out6} from its own box,
     * or {@code false} while it is not open. Allocation-free.
     */
    public static boolean holderBox(WeakPointHolder holder, double[] out6) {
        return holder.weakPointOpen() && holder.weakPointBox(out6);
    }

    /**
     * A hitbox's head band at eye level, as {@code {minX,minY,minZ,maxX,maxY,maxZ}} written into
     * {@code out6}: full width and depth, from a little below the eye to the top of the box, so it reads
     * the same from any side. Returns {@code false} when the band is empty (its bottom not below the top).
     * Allocation-free.
     */
    public static boolean headBand(double minX, double minZ, double maxX, double maxY, double maxZ,
                                   double eyeY, double[] out6) {
        out6[0] = minX;
        // 0.28 blocks below the eye; with eyeY 1.62 over a box at 0 to 1.8 the band spans 1.34 to
        // 1.8.
        out6[1] = eyeY - 0.28;
        out6[2] = minZ;
        out6[3] = maxX;
        out6[4] = maxY;
        out6[5] = maxZ;
        // A box whose top is at or below eyeY - 0.28 has no band and reports no weak point.
        return out6[1] < out6[4];
    }

    /** Whether a point lies inside a weak-point box, grown by {@link #GROW}. */
    public static boolean inside(double[] box6, double x, double y, double z) {
        // Bounds are inclusive and widened by GROW on every face, so a strike 0.05 outside still
        // counts.
        return x >= box6[0] - GROW
                && x <= box6[3] + GROW
                && y >= box6[1] - GROW
                && y <= box6[4] + GROW
                && z >= box6[2] - GROW
                && z <= box6[5] + GROW;
    }

    /**
     * Whether a point strikes {@code entity}'s weak point — allocation-free beyond one small scratch
     * array.
     */
    public static boolean hit(LivingEntity entity, double x, double y, double z) {
        // Fresh array per call keeps this safe for callers on any thread, at the cost of one
        // allocation.
        double[] box = new double[6];
        return box(entity, box) && inside(box, x, y, z);
    }

    /**
     * The damage multiplier for a resolved strike.
     *
     * <ul>
     *   <li>without a keen weak-point hit, a head hit scales by {@code headshotMultiplier}, anything else
     *     by 1;</li>
     *   <li>a target that owns its weak-point damage gets 1 — it applies that itself;</li>
     *   <li>a player victim gets only the head scaling unless {@code playersToo};</li>
     *   <li>anything else takes the full {@code multiplier}.</li>
     * </ul>
     *
     * @param keen         weak-point is active at all
     * @param weak         the strike landed on the weak point
     * @param head         the strike landed on the target's head
     * @param ownedCore    the target owns its weak-point damage
     * @param playerVictim the target is a player
     * @param playersToo   the multiplier applies to players as well
     */
    public static float resolve(boolean keen, boolean weak, boolean head, float headshotMultiplier,
                                boolean ownedCore, boolean playerVictim, boolean playersToo, float multiplier) {
        // Without keen weak-point activity, or on a miss of the weak point, only the ordinary head
        // rule applies.
        if (keen && weak) {
            if (ownedCore) {
                // Returns 1 to avoid scaling twice, since the holder applies its own weak-point
                // damage.
                return 1.0f;
            }
            if (playerVictim && !playersToo) {
                return head ? headshotMultiplier : 1.0f;
            }
            return multiplier;
        }
        return head ? headshotMultiplier : 1.0f;
    }

    /**
     * Caps a multiplier against a boss to {@code bossFraction * maxHealth / base}, but never below 1.
     * Non-bosses and a non-positive {@code base} are left uncapped.
     */
    public static float capped(float value, boolean boss, float maxHealth, float base,
                                float bossFraction) {
        // Written as !(base <= 0) so a NaN base also skips the cap.
        if (boss && !(base <= 0.0f)) {
            // E.g. fraction 0.1, max health 500, base 10 caps at 5; a cap below 1 is raised to 1
            // so a boss strike is never reduced.
            return Math.min(value, Math.max(1.0f, bossFraction * maxHealth / base));
        }
        return value;
    }
}
