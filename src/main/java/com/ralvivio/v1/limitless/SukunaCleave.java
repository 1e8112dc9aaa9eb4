/*
 * Holds the damage and timing arithmetic for Cleave: an adaptive total damage, split into equal
 * held cuts plus one heavier final cut, a per-cut cap that keeps earlier cuts from killing, and an
 * easing curve that spaces the grab barrage's slashes.
 */
package com.ralvivio.v1.limitless;

import net.minecraft.util.Mth;

public final class SukunaCleave {

    public static final float CLEAVE_COST = 7.0F;
    public static final float CLEAVE_SPIDER_WEB_COST = 20.0F;
    public static final int CLEAVE_COOLDOWN_TICKS = 100;
    public static final double CLEAVE_RANGE = 5.0D;
    public static final float CLEAVE_TOTAL_DAMAGE = 24.0F;
    public static final float CLEAVE_MAX_ADAPTIVE_DAMAGE = 64.0F;
    public static final float CLEAVE_FINAL_CUT_WEIGHT = 1.30F;
    public static final int CLEAVE_GRAB_HOLD_TICKS = 10;
    public static final double GRAB_CLEAVE_RANGE = 8.0D;
    public static final int GRAB_CLEAVE_SLASHES = 15;
    public static final int GRAB_CLEAVE_DURATION_TICKS = 30;
    private static final double GRAB_CLEAVE_ACCELERATION_EXPONENT = 1.55;
    public static final int[] CLEAVE_CUT_DELAYS = { 0, 3, 6, 9, 11, 13, 15, 17, 18, 19 };

    private static final float BASE_CUT_DAMAGE = 18.0F;

    private SukunaCleave() {}

    /**
     * Total damage grows with toughness but stays within 24 to 64: maxHealth 20 and armor 0 gives
     * 9, which rises to 24; maxHealth 100 and armor 20 gives 70, which drops to 64.
     */
    public static float adaptiveDamage(float maxHealth, int armorValue) {
        float scaled = maxHealth * 0.45F + armorValue * 1.25F;
        return Mth.clamp(Math.max(CLEAVE_TOTAL_DAMAGE, scaled), CLEAVE_TOTAL_DAMAGE, CLEAVE_MAX_ADAPTIVE_DAMAGE);
    }

    /**
     * The unit is chosen so that (cuts - 1) held cuts plus one final cut sum to totalDamage. With
     * 24 damage over 10 cuts, the unit is about 0.129, each held cut is about 2.33 and the final
     * cut is about 3.03.
     */
    public static float cutUnit(float totalDamage, int cuts) {
        return totalDamage / BASE_CUT_DAMAGE / (cuts - 1 + CLEAVE_FINAL_CUT_WEIGHT);
    }

    /**
     * Per-cut safety cap — spreads the victim's health above 1 HP over the close
     * cuts still to come, so those cuts never take the victim below 1 HP.
     */
    public static float heldCap(float normalDamage, float remainingHealth, int cutsLeftAfter) {
        if (cutsLeftAfter <= 0) return 0.0F;
        // With 10 health and 4 cuts after this one, the reserve is 9 / 4 = 2.25, so a normal 2.33
        // cut is lowered to 2.25.
        float reserve = Math.max(0.0F, remainingHealth - 1.0F) / cutsLeftAfter;
        return Math.min(normalDamage, reserve);
    }

    public static float finalCut(float cutUnit) {
        return BASE_CUT_DAMAGE * CLEAVE_FINAL_CUT_WEIGHT * cutUnit;
    }

    public static float heldRaw(float cutUnit) {
        return BASE_CUT_DAMAGE * cutUnit;
    }

    public static int acceleratedDelay(int index, int slashCount, int durationTicks) {
        if (slashCount <= 1) return 0;
        double progress = index / (double) (slashCount - 1);
        // The curve eases out, so gaps shrink toward the end. With 15 slashes over 30 ticks, slash
        // 0 lands at 0, slash 7 at floor(30 * 0.6585) = 19, and slash 14 at 30.
        double accelerated = 1.0 - Math.pow(1.0 - progress, GRAB_CLEAVE_ACCELERATION_EXPONENT);
        return Mth.floor((float) (durationTicks * accelerated));
    }
}
