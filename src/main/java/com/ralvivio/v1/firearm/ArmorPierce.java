package com.ralvivio.v1.firearm;

/**
 * Armor-piercing damage: a pure function of the damage, the pierce ratio and the
 * target's armour and toughness.
 */
public final class ArmorPierce {
    private static final int ITERATIONS = 60;

    private ArmorPierce() {}

    /**
     * The fraction of {@code damage} vanilla's armour curve absorbs, as in
     * {@code CombatRules.getDamageAfterAbsorb}.
     */
    public static double absorbed(double damage, double armour, double toughness) {
        // Effective armour never drops below a fifth of the armour value, and is capped at 20.
        double effectiveProtection = Math.max(armour / 5.0, armour - damage / (2.0 + toughness / 4.0));
        // Worked example: armour 10, toughness 0, damage 8 gives max(2, 6) = 6, so 6 / 25 = 0.24
        // is absorbed.
        return Math.min(20.0, effectiveProtection) / 25.0;
    }

    /**
     * The raw amount that, after vanilla's armour reduction, lands the same damage
     * as a hit of {@code base} in which the {@code ratio} part ignores armour.
     *
     * <p>Non-positive armour, ratio or base returns {@code base}. Otherwise solves
     * {@code x * (1 - absorbed(x)) = target} with
     * {@code target = base * (ratio + (1 - ratio) * (1 - absorbed(base)))},
     * bisected over {@code x in [0, 5 * target]}.
     */
    public static float damageFor(float base, float ratio, double armour, double toughness) {
        // Each of these cases leaves nothing to pierce, or nothing to deal, so the base is
        // returned unchanged.
        if (armour <= 0.0 || ratio <= 0.0F || base <= 0.0F) {
            return base;
        }
        double baseAbsorbed = absorbed(base, armour, toughness);
        double target = base * (ratio + (1.0 - ratio) * (1.0 - baseAbsorbed));
        double low = 0.0;
        // At most four fifths is ever absorbed, so x * (1 - absorbed(x)) >= x / 5 and the
        // solution lies within 5 * target.
        double high = 5.0 * target;
        // Sixty halvings shrink the interval far below float precision.
        for (int i = 0; i < ITERATIONS; i++) {
            double mid = (low + high) / 2.0;
            // The effective damage x * (1 - absorbed(x)) rises with x, which is what makes
            // bisection valid.
            if (mid * (1.0 - absorbed(mid, armour, toughness)) < target) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (float) ((low + high) / 2.0);
    }
}
