/*
 * Adds a domain-opening camera effect. fov takes the current field of view and widens it by
 * fovBoost for the visual age of the active domain around the camera. The HUD layer registered in
 * init paints a full-screen white fill whose alpha follows whiteFlashAlpha. Both paths skip when
 * there is no domain or it has more than one clash participant, and both record their latest
 * values in statics readable through the getters.
 */
package com.ralvivio.v1.client.render;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.limitless.entity.DomainExpansionEntity;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Domain-opening screen feel.
 *
 * The FOV widens over the opening and eases back; a white flash follows once
 * the FOV boost has ended.
 */
public final class DomainOpeningFeel {

    /**
     * The boost rises to its peak at age 100 and falls back to zero at 140, where the 10-long
     * flash begins.
     */
    private static final float FOV_BOOST = 26.0F;
    private static final float FOV_PEAK_AGE = 100.0F;
    private static final float FOV_END_AGE = 140.0F;
    private static final float FLASH_START_AGE = 140.0F;
    private static final float FLASH_LENGTH = 10.0F;
    private static final float FLASH_ALPHA = 0.92F;

    /**
     * -1 means fov has not yet computed an age.
     */
    private static volatile float lastFovAge = -1.0F;
    private static volatile float lastFovBoost;
    private static volatile int flashDraws;
    private static volatile float lastFlashAlpha;
    /**
     * Only raised in fov and cleared by resetMax.
     */
    private static volatile float maxFovBoost;

    private DomainOpeningFeel() {
    }

    public static void init() {
        HudElementRegistry.addLast(OukaMod.id("domain_white_flash"),
                DomainOpeningFeel::renderWhiteFlash);
    }

    public static float lastFovAge() {
        return lastFovAge;
    }

    public static float lastFovBoost() {
        return lastFovBoost;
    }

    /** Peak FOV boost since the last reset. */
    public static float maxFovBoost() {
        return maxFovBoost;
    }

    public static void resetMax() {
        maxFovBoost = 0.0F;
    }

    public static int flashDraws() {
        return flashDraws;
    }

    public static float lastFlashAlpha() {
        return lastFlashAlpha;
    }

    public static float fov(
            final Minecraft minecraft,
            final Vec3 camera,
            final float partialTick,
            final float fov) {
        if (minecraft.level == null || minecraft.player == null) {
            return fov;
        }
        final DomainExpansionEntity domain =
                InfiniteVoidDome.activeDomain(minecraft.level, camera);
        // More than one clash participant disables the FOV change for this frame.
        if (domain == null || domain.getClashParticipantCount() > 1) {
            return fov;
        }

        final float age = InfiniteVoidDome.visualAge(minecraft, domain, partialTick);
        final float boost = fovBoost(age);
        lastFovAge = age;
        lastFovBoost = boost;
        if (boost > maxFovBoost) {
            maxFovBoost = boost;
        }
        // Outside the 0 to 140 window the boost is zero and the incoming value is returned
        // unchanged.
        return boost > 0.0F ? fov + boost : fov;
    }

    /**
     * Example: age 50 gives smooth(0.5) = 0.5, a boost of 13. Age 100 gives the full 26. Age 120
     * gives 26 × (1 − smooth(0.5)) = 13. Age 140 gives 0.
     */
    public static float fovBoost(final float age) {
        if (age < 0.0F || age > FOV_END_AGE) {
            return 0.0F;
        }
        if (age <= FOV_PEAK_AGE) {
            return FOV_BOOST * smooth(age / FOV_PEAK_AGE);
        }
        return FOV_BOOST * (1.0F - smooth((age - FOV_PEAK_AGE) / (FOV_END_AGE - FOV_PEAK_AGE)));
    }

    /**
     * Example: age 140 gives 0.92, age 145 gives 0.92 × 0.5 = 0.46, and age 150 gives 0. Outside
     * ages 140 to 150 the alpha is 0.
     */
    public static float whiteFlashAlpha(final float age) {
        final float flashAge = age - FLASH_START_AGE;
        if (flashAge < 0.0F || flashAge > FLASH_LENGTH) {
            return 0.0F;
        }
        return FLASH_ALPHA * (1.0F - smooth(flashAge / FLASH_LENGTH));
    }

    private static void renderWhiteFlash(
            final GuiGraphicsExtractor graphics, final DeltaTracker deltaTracker) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.gameRenderer == null) {
            return;
        }
        final Vec3 camera = minecraft.gameRenderer.mainCamera().position();
        final DomainExpansionEntity domain =
                InfiniteVoidDome.activeDomain(minecraft.level, camera);
        if (domain == null || domain.getClashParticipantCount() > 1) {
            return;
        }

        final float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        final float age = InfiniteVoidDome.visualAge(minecraft, domain, partialTick);
        final float alpha = whiteFlashAlpha(age);
        lastFlashAlpha = alpha;
        if (alpha <= 0.0F) {
            return;
        }

        // The clamped alpha becomes the top byte over white; 0.46 × 255 = 117.3 truncates to 117.
        final int color = ((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24) | 0x00FFFFFF;
        graphics.fill(0, 0, minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight(), color);
        flashDraws++;
    }

    /**
     * Smoothstep 3t² − 2t³ maps 0, 0.5 and 1 to themselves with flat ends; callers only pass
     * values from 0 to 1.
     */
    private static float smooth(final float value) {
        return value * value * (3.0F - 2.0F * value);
    }
}
