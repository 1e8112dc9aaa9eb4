package com.ralvivio.v1.washitsu.furniture;

import com.ralvivio.v1.washitsu.sliding.CubicBezier;

import net.minecraft.util.Mth;

/**
 * Motion curves for furniture animations: the cushion's squash, the drawer's slide, the lid's lift
 * and the whisk's circle.
 *
 * <p>Every one of these is a function of a game time the server stamped, so they animate the same on
 * every screen, and every one eases with {@link CubicBezier#SLIDE}.
 */
public final class FurnitureMotion {

    /** The "never happened": every progress reads as finished. */
    public static final long NEVER = Long.MIN_VALUE;

    /** The cushion's squash duration, in ticks. */
    public static final int SQUASH_TICKS = 5;
    /** How far a cushion flattens when sat on, in pixels. */
    public static final float CUSHION_PX = 3.0f;

    public static final int DRAWER_TICKS = 8;
    /** How far an open drawer slides out, in pixels. */
    public static final float DRAWER_OUT_PX = 3.0f;

    public static final int LID_TICKS = 6;
    /** How far an open lid lifts, in pixels. */
    public static final float LID_LIFT_PX = 3.0f;

    /** Ticks to move the whisk in or out of the bowl. */
    public static final int WHISK_MOVE_TICKS = 4;
    /** Ticks for one circle around the bowl. */
    public static final int WHISK_PERIOD_TICKS = 5;
    /** The circle's radius, in pixels. */
    public static final float WHISK_RADIUS_PX = 0.8f;
    /** Height offset at full insertion, in pixels. */
    public static final float WHISK_DIP_PX = 1.25f;
    /** Extra height at the middle of the move in or out, so the whisk arcs over the rim. */
    public static final float WHISK_ARC_PX = 2.0f;

    private FurnitureMotion() {}

    /**
     * Linear {@code 0..1} progress of a motion that began at {@code changedAt} and lasts
     * {@code ticks}; clamped, and {@code 1} for a motion that never happened.
     */
    public static float progress(long changedAt, long gameTime, float partialTick, int ticks) {
        // A stamp more than ticks ahead of gameTime reads as finished. A smaller future stamp
        // gives negative elapsed, which the clamp turns into 0.
        if (changedAt == NEVER || changedAt - gameTime > ticks) return 1.0f;
        // Adding partialTick smooths motion between ticks. For example, changedAt 100, gameTime
        // 102, partialTick 0.5 and 5 ticks give 0.5.
        double elapsed = (double) (gameTime - changedAt) + partialTick;
        return (float) Math.clamp(elapsed / ticks, 0.0, 1.0);
    }

    /**
     * Eased progress toward {@code on}, or back from it when {@code on} is false.
     */
    public static float toward(boolean on, long changedAt, long gameTime, float partialTick, int ticks) {
        float progress = (float) CubicBezier.SLIDE.ease(progress(changedAt, gameTime, partialTick, ticks));
        // When on is false the same eased curve runs in reverse, from 1 down to 0.
        return on ? progress : 1.0f - progress;
    }

    /**
     * The cushion's height scale: {@code 1} at rest, shrinking while occupied over
     * {@link #SQUASH_TICKS}.
     */
    public static float cushionScale(boolean occupied, long changedAt, long gameTime, float partialTick) {
        float squash = toward(occupied, changedAt, gameTime, partialTick, SQUASH_TICKS);
        // At full squash the height scale is 0.8333, so the cushion loses about a sixth of its
        // height.
        float seated = 0.8333333f;
        return 1.0f - (1.0f - seated) * squash;
    }

    /**
     * The drawer's slide in pixels, or 0 when shut.
     */
    public static float drawerOutPx(int openers, long openChangedAt, long gameTime, float partialTick) {
        // Any opener count above zero counts as open; zero or negative counts as shut.
        return DRAWER_OUT_PX * toward(openers > 0, openChangedAt, gameTime, partialTick, DRAWER_TICKS);
    }

    /** The lid's lift in pixels; 0 is shut. */
    public static float lidLiftPx(int openers, long openChangedAt, long gameTime, float partialTick) {
        return LID_LIFT_PX * toward(openers > 0, openChangedAt, gameTime, partialTick, LID_TICKS);
    }

    /**
     * The whisk's pose: how far it is in the bowl, its offset around the circle, its lift in pixels
     * and its spin angle.
     */
    public record Whisk(float inBowl, float circleX, float circleZ, float liftPx, float spin) {
        public static final Whisk REST = new Whisk(0f, 0f, 0f, 0f, 0f);
    }

    /** The whisk's pose at {@code gameTime} (with the frame's sub-tick). */
    public static Whisk whisk(MatchaCeremony.Stage stage, long startedAt, long gameTime, float partialTick) {
        if (stage == MatchaCeremony.Stage.IDLE) return Whisk.REST;
        // startedAt is the moment whisking began. READY keeps that same origin, so its exit is
        // timed past WHISK_TICKS.
        double elapsed = (double) (gameTime - startedAt) + partialTick;
        float inBowl;
        float angle;
        float spin;
        if (stage == MatchaCeremony.Stage.WHISKING) {
            inBowl = (float) CubicBezier.SLIDE.ease(Math.clamp(elapsed / WHISK_MOVE_TICKS, 0.0, 1.0));
            // The spin tracks the circle angle, so the whisk turns once per lap.
            spin = angle = circlePhase(elapsed);
        } else {
            // Out from where the circle left off, so the whisk does not jump.
            double out = elapsed - MatchaCeremony.WHISK_TICKS;
            inBowl = 1.0f - (float) CubicBezier.SLIDE.ease(Math.clamp(out / WHISK_MOVE_TICKS, 0.0, 1.0));
            angle = circlePhase(MatchaCeremony.WHISK_TICKS);
            // The spin unwinds as the whisk leaves the bowl.
            spin = angle * inBowl;
        }
        // Once the whisk is fully out, the pose snaps to REST so it carries no leftover angle.
        if (inBowl <= 0.0f) return Whisk.REST;
        float radius = WHISK_RADIUS_PX * inBowl;
        // The sine term peaks halfway in or out. At inBowl 0.5 lift is 0.625 + 2.0 = 2.625 px; at
        // 1 it is 1.25 px, because the sine is back to 0.
        float lift = WHISK_DIP_PX * inBowl + WHISK_ARC_PX * Mth.sin(Mth.PI * inBowl);
        return new Whisk(inBowl, radius * Mth.cos(angle), radius * Mth.sin(angle), lift, spin);
    }

    /**
     * The angle around the circle after {@code elapsed} ticks, in radians.
     */
    static float circlePhase(double elapsed) {
        // Only the fractional turn is kept. For example, 12 ticks / 5 gives 2.4 turns, which keeps
        // 0.4 × 2π ≈ 2.51 rad.
        double turns = elapsed / WHISK_PERIOD_TICKS;
        return (float) (Mth.TWO_PI * (turns - Math.floor(turns)));
    }
}
