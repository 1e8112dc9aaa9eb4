/*
 * Draws a full-screen animated overlay on the HUD while the local player has slowness, weakness
 * and mining fatigue all at amplifier 250 or more, and hides the listed vanilla HUD elements in
 * that same state. init adds the overlay as the last HUD element and wraps each vanilla element so
 * the same isVictim check decides whether it draws or only bumps hiddenCount. Each active frame,
 * render builds layered background shapes as batches of coloured vertices handed straight to the
 * GUI render state, then draws ten seeded, fading equation lines under pose transforms. Static
 * counters record fills, vertices and timings per frame; the accessors expose them and
 * resetMeasure clears the running totals.
 */
package com.ralvivio.v1.client.limitless;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.mixin.client.GuiGraphicsExtractorAccessor;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public final class InfiniteVoidOverlay {
    /**
     * Number of equation slots drawn each frame; each slot index gets its own period, offset and
     * seed, so the slots cycle independently.
     */
    private static final int VISIBLE_EQUATIONS = 10;
    private static final double TAU = 6.28318530717958647692D;
    private static final Identifier EQUATION_FONT = OukaMod.id("infinite_void");
    /**
     * Multiplied by the cycle count and mixed through mix64 together with SEED_INDEX times the
     * slot, so each slot and cycle pair always yields the same equation and layout.
     */
    private static final long SEED_CYCLE = -7046029254386353131L;
    private static final long SEED_INDEX = -3335678366873096957L;
    /**
     * Fixed starting seed for the grain pass, so grain positions repeat every frame and only their
     * fade changes with time.
     */
    private static final long SEED_BACKDROP = 5573589319906701683L;
    /**
     * Pool of lines picked by floorMod of a seed, so the order and length of this array decide
     * which line each slot and cycle shows.
     */
    private static final String[] EQUATIONS = {
            "G_μν + Λg_μν = (8πG / c⁴)T_μν",
            "R^ρ_{ σμν} = ∂_μΓ^ρ_{νσ} - ∂_νΓ^ρ_{μσ} + Γ^ρ_{μλ}Γ^λ_{νσ} - Γ^ρ_{νλ}Γ^λ_{μσ}",
            "R_μν - ½Rg_μν + Λg_μν = κT_μν",
            "S_EH = (c⁴ / 16πG) ∫d⁴x √(-g)(R - 2Λ)",
            "δS = 0 ⇒ d/dt(∂L/∂q̇ᵢ) - ∂L/∂qᵢ = 0",
            "iℏ ∂ₜΨ = [-(ℏ²/2m)∇² + V]Ψ",
            "Z = ∫Dφ exp{i/ℏ ∫d⁴x ℒ(φ, ∂_μφ)}",
            "(iγ^μD_μ - mc/ℏ)ψ = 0",
            "D_μ = ∂_μ - igA^a_μT^a",
            "F^a_μν = ∂_μA^a_ν - ∂_νA^a_μ + gf^{abc}A^b_μA^c_ν",
            "D_μF^{μν} = J^ν",
            "∂ₜρ + ∇·(ρv) = 0",
            "ρ(∂ₜv + v·∇v) = -∇p + μ∇²v + f",
            "∂ₜu + 6u∂ₓu + ∂ₓ³u = 0",
            "∂ₜω + (v·∇)ω = (ω·∇)v + ν∇²ω",
            "∇·E = ρ/ε₀ ; ∇×B - c⁻²∂ₜE = μ₀J",
            "∂_μF^{μν} = μ₀J^ν ; ∂_[αF_βγ] = 0",
            "S = -k_B Tr(ρ ln ρ)",
            "Z(β) = Tr(e^{-βH}) ; F = -k_BT ln Z",
            "S_BH = k_Bc³A / (4Gℏ)",
            "T_H = ℏc³ / (8πGMk_B)",
            "ζ(s) = Σ_{n=1}^∞ n^{-s} = Π_p(1-p^{-s})^{-1}",
            "Γ(s)ζ(s) = ∫₀^∞ x^{s-1}/(eˣ-1) dx",
            "lim_{N→∞}(1/N) Σ_{n=1}^N δ_{Tⁿx} = μ",
            "ℱ[f](k) = ∫_{-∞}^{∞} f(x)e^{-2πikx} dx",
            "Δ_gf = |g|^{-½} ∂ᵢ(|g|^{½}g^{ij}∂ⱼf)",
            "∂ₜg_ij = -2Ric_ij + (2r/n)g_ij",
            "R_ij - ½Rg_ij = 8πT_ij",
            "ds² = -(1-2Mr/Σ)dt² - (4Mar sin²θ/Σ)dt dφ + (Σ/Δ)dr²",
            "∇ᵤu = 0 ⇒ d²x^μ/dτ² + Γ^μ_αβ(dx^α/dτ)(dx^β/dτ) = 0",
            "Γ^ρ_μν = ½g^{ρσ}(∂_μg_σν + ∂_νg_σμ - ∂_σg_μν)",
            "ℒ_Xg_μν = X^ρ∂_ρg_μν + g_ρν∂_μX^ρ + g_μρ∂_νX^ρ",
            "[∇_μ, ∇_ν]V^ρ = R^ρ_{ σμν}V^σ",
            "H² = (8πG/3)ρ - k/a² + Λ/3",
            "∂ₜρ + 3H(ρ + p/c²) = 0",
            "□φ - dV/dφ = 0 ; □ = g^{μν}∇_μ∇_ν",
            "det(A - λI) = 0 ; Avᵢ = λᵢvᵢ",
            "e^{tA} = V diag(e^{tλ₁},...,e^{tλₙ})V⁻¹",
            "π₁(M,x₀) = {[γ] | γ(0)=γ(1)=x₀}",
            "χ(M) = Σ_{k=0}^n (-1)^k dim H_k(M;ℚ)",
            "index(D) = ∫_M ch(E) ∧ Td(TM)",
            "F_A⁺ = 0 ; c₂(E) = -(1/8π²)∫Tr(F_A ∧ F_A)",
            "dω = 0 ; δω = 0 ; Δω = (dδ + δd)ω",
            "∂ₜP = -∂ₓ[a(x,t)P] + ½∂ₓ²[b²(x,t)P]",
            "dXₜ = μ(Xₜ,t)dt + σ(Xₜ,t)dWₜ",
            "E[e^{θX}] = exp(μθ + ½σ²θ²)",
            "H(X) = -Σₓp(x)log p(x) ; I(X;Y)=Σₓᵧp(x,y)log[p(x,y)/(p(x)p(y))]",
            "∂ₜu = D∇²u + f(u,v) ; ∂ₜv = Dᵥ∇²v + g(u,v)",
            "β(g) = μ dg/dμ ; γ(g) = ½μ d ln Z/dμ",
            "ℒ_SM = -¼F^a_μνF^{aμν} + iψ̄γ^μD_μψ + |D_μΦ|² - V(Φ)"
    };

    /**
     * Each of the three effects must reach at least this amplifier, compared with >= in strong.
     */
    private static final int VICTIM_AMPLIFIER = 250;

    /**
     * Set on the first active frame after an inactive one; seconds counted from it drive every
     * animation and the initial fade-in.
     */
    private static long effectStartMillis;
    private static boolean wasActive;

    /**
     * drawCount counts overlay frames; hiddenCount rises once for every suppressed vanilla element
     * call.
     */
    private static int drawCount;
    private static int hiddenCount;
    /**
     * The frame fields are zeroed at the start of each active render and folded into the last and
     * total fields at its end; totals and measuredFrames keep growing until resetMeasure.
     */
    private static int frameFills;
    private static int lastFrameFills;
    private static long lastFrameNanos;
    private static long maxFrameNanos;
    private static long totalFrameNanos;
    private static long totalFills;
    private static int frameVertices;
    private static int lastFrameVertices;
    private static long totalVertices;
    private static long totalBuildNanos;
    private static int measuredFrames;
    private static long frameFillNanos;
    private static long totalBackgroundNanos;
    private static long totalEquationNanos;
    private static long totalFillNanos;

    private static final Identifier[] VANILLA_HUD = {
            VanillaHudElements.MISC_OVERLAYS,
            VanillaHudElements.CROSSHAIR,
            VanillaHudElements.SPECTATOR_MENU,
            VanillaHudElements.HOTBAR,
            VanillaHudElements.ARMOR_BAR,
            VanillaHudElements.HEALTH_BAR,
            VanillaHudElements.FOOD_BAR,
            VanillaHudElements.AIR_BAR,
            VanillaHudElements.MOUNT_HEALTH,
            VanillaHudElements.INFO_BAR,
            VanillaHudElements.EXPERIENCE_LEVEL,
            VanillaHudElements.HELD_ITEM_TOOLTIP,
            VanillaHudElements.SPECTATOR_TOOLTIP,
            VanillaHudElements.MOB_EFFECTS,
            VanillaHudElements.BOSS_BAR,
            VanillaHudElements.SLEEP,
            VanillaHudElements.DEMO_TIMER,
            VanillaHudElements.SCOREBOARD,
            VanillaHudElements.OVERLAY_MESSAGE,
            VanillaHudElements.TITLE_AND_SUBTITLE,
            VanillaHudElements.CHAT,
            VanillaHudElements.PLAYER_LIST,
            VanillaHudElements.SUBTITLES
    };

    private InfiniteVoidOverlay() {}

    public static void init() {
        // Added at the end of the HUD element list, so its shapes are extracted after the elements
        // before it and land above them.
        HudElementRegistry.addLast(OukaMod.id("infinite_void_overlay"), InfiniteVoidOverlay::render);
        for (Identifier element : VANILLA_HUD) {
            // The check runs on every call rather than once, so each vanilla element draws again
            // as soon as any effect drops below the threshold or the player goes into spectator.
            HudElementRegistry.replaceElement(element, vanilla -> (graphics, deltaTracker) -> {
                if (isVictim(Minecraft.getInstance())) {
                    hiddenCount++;
                } else {
                    vanilla.extractRenderState(graphics, deltaTracker);
                }
            });
        }
    }

    /**
     * False with no player or in spectator mode; otherwise all three effects must be present and
     * strong, so one missing effect ends the overlay.
     */
    public static boolean isVictim(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null || player.isSpectator()) {
            return false;
        }
        return strong(player.getEffect(MobEffects.SLOWNESS))
                && strong(player.getEffect(MobEffects.WEAKNESS))
                && strong(player.getEffect(MobEffects.MINING_FATIGUE));
    }

    private static boolean strong(MobEffectInstance effect) {
        return effect != null && effect.getAmplifier() >= VICTIM_AMPLIFIER;
    }

    public static int drawCount() {
        return drawCount;
    }

    public static int hiddenCount() {
        return hiddenCount;
    }

    public static int lastFrameFills() {
        return lastFrameFills;
    }

    public static long lastFrameNanos() {
        return lastFrameNanos;
    }

    public static long meanFrameNanos() {
        // Each mean returns zero before any measured frame to avoid dividing by zero; the long
        // means truncate, so 1000 ns over 3 frames gives 333.
        return measuredFrames == 0 ? 0L : totalFrameNanos / measuredFrames;
    }

    public static double meanFramesFills() {
        return measuredFrames == 0 ? 0.0D : (double) totalFills / measuredFrames;
    }

    public static long meanBackgroundNanos() {
        return measuredFrames == 0 ? 0L : totalBackgroundNanos / measuredFrames;
    }

    public static long meanEquationNanos() {
        return measuredFrames == 0 ? 0L : totalEquationNanos / measuredFrames;
    }

    public static long meanFillNanos() {
        return measuredFrames == 0 ? 0L : totalFillNanos / measuredFrames;
    }

    public static double meanFramesVertices() {
        return measuredFrames == 0 ? 0.0D : (double) totalVertices / measuredFrames;
    }

    public static long meanBuildNanos() {
        return measuredFrames == 0 ? 0L : totalBuildNanos / measuredFrames;
    }

    public static long maxFrameNanos() {
        return maxFrameNanos;
    }

    public static int measuredFrames() {
        return measuredFrames;
    }

    /**
     * Clears only the max, the totals and the frame count; drawCount, hiddenCount and the
     * last-frame values keep their values.
     */
    public static void resetMeasure() {
        maxFrameNanos = 0L;
        totalFrameNanos = 0L;
        totalFills = 0L;
        totalVertices = 0L;
        totalBuildNanos = 0L;
        totalBackgroundNanos = 0L;
        totalEquationNanos = 0L;
        totalFillNanos = 0L;
        measuredFrames = 0;
    }

    static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isVictim(minecraft)) {
            // Clearing the flag here makes the next active frame restart the timer and the
            // fade-in.
            wasActive = false;
            return;
        }

        long started = System.nanoTime();
        frameFills = 0;
        frameVertices = 0;
        frameFillNanos = 0L;
        long now = Util.getMillis();
        if (!wasActive) {
            wasActive = true;
            effectStartMillis = now;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        float seconds = (now - effectStartMillis) / 1000.0F;
        // Fades in over the first 0.45 s: at 0.1 s the clamped input is about 0.222 and smoothstep
        // gives about 0.126; at 0.225 s it gives 0.5.
        float progress = smoothstep(Mth.clamp(seconds / 0.45F, 0.0F, 1.0F));

        drawCount++;
        renderVoidBackground(graphics, width, height, seconds);
        // Time up to this point is booked as background; everything after it, up to the end of the
        // equation loop, is booked as equation time.
        long backgroundDone = System.nanoTime();
        for (int i = 0; i < VISIBLE_EQUATIONS; i++) {
            renderEquation(graphics, minecraft.font, width, height, seconds, progress, i);
        }

        long nanos = System.nanoTime() - started;
        totalBackgroundNanos += backgroundDone - started;
        totalEquationNanos += (nanos - (backgroundDone - started));
        totalFillNanos += frameFillNanos;
        lastFrameFills = frameFills;
        lastFrameVertices = frameVertices;
        totalVertices += frameVertices;
        lastFrameNanos = nanos;
        maxFrameNanos = Math.max(maxFrameNanos, nanos);
        totalFrameNanos += nanos;
        totalFills += frameFills;
        measuredFrames++;
    }

    private static void renderVoidBackground(GuiGraphicsExtractor g, int w, int h, float t) {
        // Opaque base fill over the whole screen, counted as one fill like each batch submit.
        g.fill(0, 0, w, h, 0xFF01030A);
        frameFills++;
        // The centre drifts by up to 5% of the width and 4% of the height.
        int cx = w / 2 + (int) (Math.sin(t * 0.19F) * w * 0.05F);
        int cy = h / 2 + (int) (Math.cos(t * 0.16F) * h * 0.04F);
        // The screen diagonal exceeds the distance from the drifting centre to any corner, so the
        // largest disc reaches every corner.
        int radius = (int) Math.hypot(w, h);

        Shapes discs = new Shapes(g);
        // Drawn from largest to smallest so each smaller disc blends over the larger ones; alpha
        // grows as discs shrink, from 0x05 at i=10 to 0x14 at i=1.
        for (int i = 10; i >= 1; i--) {
            float f = i / 10.0F;
            int rr = (int) (radius * f);
            int alpha = 0x05 + (int) ((1.0F - f) * 0x11);
            int rgb = (i % 2 == 0) ? 0x04142A : 0x0A0522;
            disc(discs, cx, cy, rr, (alpha << 24) | rgb);
        }
        submit(g, discs);

        Shapes rings = new Shapes(g);
        int wide = Math.max(w, h);
        for (int i = 0; i < 9; i++) {
            // Each ring sits 7.5% of the longer screen side further out than the last, plus a sine
            // sway of up to 18 units.
            float ringRadius = 42.0F + i * wide * 0.075F;
            ringRadius += (float) Math.sin(t * (0.28F + i * 0.013F) + i) * 18.0F;
            // The second radius is 0.42, 0.54 or 0.66 of the first, and even rings turn one way
            // while odd rings turn the other.
            float ringRatio = 0.42F + (i % 3) * 0.12F;
            float ringDegrees = t * ((i % 2 == 0) ? 3.2F : -2.4F) + i * 19.0F;
            int alpha = 0x18 + i * 3;
            int color = (alpha << 24) | ((i % 2 == 0) ? 0x2B8AC4 : 0x6546B8);
            ellipseRing(rings, cx, cy, ringRadius, ringRadius * ringRatio,
                    1.1F + i * 0.16F, ringDegrees, color);
        }
        submit(g, rings);

        Shapes grains = new Shapes(g);
        long seed = SEED_BACKDROP;
        // Each step folds the previous seed into the next, so the ninety seeds form a fixed
        // sequence; 16-bit slices at different shifts feed position, twinkle speed and size.
        for (int i = 0; i < 90; i++) {
            seed = mix64(seed + i * SEED_CYCLE);
            int px = (int) (unit(seed, 8) * w);
            int py = (int) (unit(seed, 24) * h);
            float fade = 0.35F + 0.65F * Math.abs((float) Math.sin(t * (0.8F + unit(seed, 40) * 2.4F) + i));
            // fade lies in 0.35 to 1.0, so alpha runs from 65 to 140.
            int alpha = 0x19 + (int) (fade * 0x73);
            int size = unit(seed, 52) > 0.88F ? 2 : 1;
            grains.quad(px, py, px + size, py + size,
                    (alpha << 24) | ((i % 4 == 0) ? 0xA6DFFF : 0xFFFFFF));
        }
        submit(g, grains);

        Shapes rays = new Shapes(g);
        for (int i = 0; i < 22; i++) {
            // Twenty-two rays spread evenly round the circle; even rays turn slowly one way and
            // odd rays the other.
            double angle = TAU * i / 22.0D + t * ((i % 2 == 0) ? 0.018D : -0.013D);
            float length = 34.0F + (i % 4) * 8.0F;
            // ray uses this as the far distance from the centre, not as a thickness: 0.58 to 0.90
            // of the diagonal.
            float width = radius * (0.58F + 0.08F * (i % 5));
            float spread = 0.006F + (i % 3) * 0.003F;
            int color = ((0x0C + 5 * (i % 4)) << 24) | 0x5CCBFF;
            ray(rays, cx, cy, length, width, angle, spread, color);
        }
        submit(g, rays);

        Shapes centre = new Shapes(g);
        // The core pulses by up to 8% either way.
        float core = 1.0F + 0.08F * (float) Math.sin(t * 1.7F);
        // Opaque black disc over all earlier layers, ringed by two thin outlines turning in
        // opposite directions.
        disc(centre, cx, cy, (int) (37.0F * core), 0xFF000000);
        ellipseRing(centre, cx, cy, 43.0F * core, 43.0F * core, 2.2F, -7.0F * t, 0xAA74DFFF);
        ellipseRing(centre, cx, cy, 51.0F * core, 51.0F * core, 0.8F, 5.0F * t, 0x667D50FF);
        submit(g, centre);
    }

    private static void renderEquation(
            GuiGraphicsExtractor g, Font font, int w, int h, float t, float p, int i
    ) {
        // Slot 0 repeats every 3.10 s and slot 9 every 4.657 s; the offset staggers their starts.
        float period = 3.10F + i * 0.173F;
        float offset = i * 0.347F;
        float local = Math.max(0.0F, t + offset);
        // cycle counts whole periods and phase is the fraction into the current one; for slot 0 at
        // t = 5, local is 5, cycle is 1 and phase is about 0.613.
        long cycle = (long) Math.floor(local / period);
        float phase = (local / period) - cycle;
        // The seed depends only on cycle and slot, so the equation, place and tint hold still
        // through a cycle and jump when cycle increases.
        long seed = mix64(cycle * SEED_CYCLE + i * SEED_INDEX);

        // Casting keeps the low 32 bits, which may be negative; floorMod still gives an index in
        // range.
        String text = EQUATIONS[Math.floorMod((int) seed, EQUATIONS.length)];
        Component line = Component.literal(text)
                .withStyle(style -> style.withFont(new FontDescription.Resource(EQUATION_FONT)));
        // enter rises over the first 18% of the phase and leave falls over the last 24%; flicker
        // stays between 0.72 and 1.0.
        float enter = smoothstep(Mth.clamp(phase / 0.18F, 0.0F, 1.0F));
        float leave = smoothstep(Mth.clamp((1.0F - phase) / 0.24F, 0.0F, 1.0F));
        float flicker = 0.86F + 0.14F * (float) Math.sin(t * (2.10F + i * 0.11F)
                + unit(seed, 8) * 6.28318F);
        float fade = p * enter * leave * flicker;
        // Nearly invisible lines are skipped before any layout or text work.
        if (fade < 0.01F) {
            return;
        }

        // bright spans 0.82 to 2.0 and drift 0.52 to 1.12, and their product is the starting
        // scale.
        float bright = 0.82F + 1.18F * unit(seed, 16);
        float drift = 0.82F + 0.30F * (float) Math.sin(t * (0.85F + unit(seed, 24) * 0.9F) + i);
        float scale = bright * drift;
        int textWidth = font.width(line);
        // Caps scale so the line fits within the width less 18; with a width of 300 and text 200
        // wide the cap is 1.41. A zero text width skips the cap to avoid dividing by zero.
        if (textWidth > 0) {
            scale = Math.min(scale, (w - 18.0F) / textWidth);
        }

        float shown = textWidth * scale;
        // At least 1 so the random x offset never turns negative when the text fills the screen.
        float room = Math.max(1.0F, w - shown - 16.0F);
        float x = 8.0F + unit(seed, 32) * room;
        float y = 4.0F + unit(seed, 40) * Math.max(1.0F, h - 24.0F);
        // Both roll terms are zero at mid-phase and grow toward the start and end of the cycle, so
        // the line slides while fading in and out.
        float roll = (unit(seed, 48) - 0.5F) * 70.0F * (phase - 0.5F);
        float rollY = (unit(seed, 56) - 0.5F) * 48.0F * (phase - 0.5F);
        float wobbleX = (float) Math.sin(t * (0.73F) + i * 1.91F) * (8.0F + unit(seed, 12) * 16.0F);
        float wobbleY = (float) Math.cos(t * (0.61F) + i * 1.37F) * (5.0F + unit(seed, 20) * 12.0F);
        float angle = (unit(seed, 28) - 0.5F) * 11.0F + 1.8F * (float) Math.sin(t * (0.37F) + i);

        // Clamped to a byte because it is shifted into the top of an ARGB colour.
        int alpha = Mth.clamp((int) (fade * (150.0F + 95.0F * unit(seed, 36))), 0, 255);
        int tint;
        switch (Math.floorMod((int) (seed >>> 7), 4)) {
            case 0 -> tint = 0xDFF7FF;
            case 1 -> tint = 0x86DCFF;
            case 2 -> tint = 0xC7B8FF;
            default -> tint = 0xFFFFFF;
        }

        // Pushed and popped around the text so these transforms do not reach later elements;
        // translate, rotate, scale in this order turns and scales the text about its own origin.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x + roll + wobbleX, y + rollY + wobbleY);
        pose.rotate((float) Math.toRadians(angle));
        pose.scale(scale, scale);
        // Two offset copies at a fifth of the alpha are drawn first, so the main line lands on top
        // of them.
        int ghost = Math.max(0, alpha / 5);
        g.text(font, line, -3, 2, (ghost << 24) | 0x4B2CFF, false);
        g.text(font, line, 3, -2, (ghost << 24) | 0x20DFFF, false);
        g.text(font, line, 0, 0, (alpha << 24) | tint, true);
        pose.popMatrix();
    }

    private static void disc(Shapes s, float cx, float cy, float r, int color) {
        // A fan of 64 triangles sharing the centre point.
        for (int i = 0; i < 64; i++) {
            double a0 = TAU * i / 64.0D;
            double a1 = TAU * (i + 1) / 64.0D;
            s.tri(cx, cy,
                    cx + (float) Math.cos(a0) * r, cy + (float) Math.sin(a0) * r,
                    cx + (float) Math.cos(a1) * r, cy + (float) Math.sin(a1) * r,
                    color);
        }
    }

    private static void ellipseRing(
            Shapes s, float cx, float cy, float rx, float ry, float inset, float degrees, int color
    ) {
        double angle = Math.toRadians(degrees);
        float innerX = Math.max(0.0F, rx - inset);
        float innerY = Math.max(0.0F, ry - inset);
        // 73 points so the last one repeats the first and closes the band; the inner radii stop at
        // zero when the inset is wider than the ring.
        float[] ox = new float[73];
        float[] oy = new float[73];
        float[] ix = new float[73];
        float[] iy = new float[73];
        for (int i = 0; i <= 72; i++) {
            double theta = TAU * i / 72.0D;
            float c = (float) Math.cos(theta);
            float sn = (float) Math.sin(theta);
            float[] outer = rotated(cx, cy, c * rx, sn * ry, angle);
            float[] inner = rotated(cx, cy, c * innerX, sn * innerY, angle);
            ox[i] = outer[0];
            oy[i] = outer[1];
            ix[i] = inner[0];
            iy[i] = inner[1];
        }
        for (int i = 0; i < 72; i++) {
            // Two triangles per step join the outer and inner edges into a band.
            s.tri(ox[i], oy[i], ix[i], iy[i], ox[i + 1], oy[i + 1], color);
            s.tri(ix[i], iy[i], ox[i + 1], oy[i + 1], ix[i + 1], iy[i + 1], color);
        }
    }

    private static void ray(
            Shapes s, float x, float y, float length, float width, double angle, float spread, int color
    ) {
        // A thin wedge: the near edge sits at length with the full angular spread, the far edge at
        // width with 0.18 of it, so the ray narrows outward.
        float[] a = point(x, y, length, angle - spread);
        float[] b = point(x, y, width, angle - spread * 0.18F);
        float[] c = point(x, y, width, angle + spread * 0.18F);
        float[] d = point(x, y, length, angle + spread);
        int full = color >>> 24;
        // For alpha 0x0C the mask gives 0, so the shade is 6; for 0x11 the mask keeps 17, so the
        // shade stays 17.
        int alpha = (full + (full & 0x33)) / 2;
        int shade = (alpha << 24) | (color & 0xFFFFFF);
        s.tri(a[0], a[1], b[0], b[1], c[0], c[1], shade);
        s.tri(a[0], a[1], c[0], c[1], d[0], d[1], shade);
    }

    private static float[] point(float x, float y, float r, double angle) {
        return new float[] {
                x + (float) Math.cos(angle) * r,
                y + (float) Math.sin(angle) * r
        };
    }

    private static float[] rotated(float cx, float cy, float rx, float ry, double angle) {
        // Rotates the offset by angle about the origin and then adds the centre.
        float dx = (float) (rx * Math.cos(angle) - ry * Math.sin(angle));
        float dy = (float) (rx * Math.sin(angle) + ry * Math.cos(angle));
        return new float[] {cx + dx, cy + dy};
    }

    /**
     * Each batch counts as one fill and adds its vertex count; only the hand-off to the GUI render
     * state through the accessor is timed.
     */
    private static void submit(GuiGraphicsExtractor g, Shapes shapes) {
        frameFills++;
        frameVertices += shapes.count();
        long start = System.nanoTime();
        ((GuiGraphicsExtractorAccessor) g).ouka$guiRenderState().addGuiElement(shapes);
        frameFillNanos += System.nanoTime() - start;
    }

    private static float smoothstep(float x) {
        // Clamped input in [0, 1] maps to [0, 1] with zero slope at both ends; callers clamp
        // before calling.
        return x * x * (3.0F - 2.0F * x);
    }

    // 16 bits of the seed starting at the given shift, mapped to [0, 1].
    private static float unit(long seed, int shift) {
        return ((seed >>> shift) & 0xFFFFL) / 65535.0F;
    }

    // SplitMix64 finalizer.
    private static long mix64(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    /**
     * One batch of coloured shapes whose corners are moved through the pose when added, kept in
     * parallel arrays and handed to the GUI render state as a single untextured element. Each
     * shape stores exactly four vertices, with a triangle repeating its last corner.
     */
    private static final class Shapes implements GuiElementRenderState {
        /**
         * Corners are already transformed when stored, so vertex building uses an identity pose.
         */
        private static final Matrix3x2f IDENTITY = new Matrix3x2f();

        private final Matrix3x2f pose;
        private final ScreenRectangle screen;
        /**
         * xy holds two floats per vertex, so it stays twice the length of argb; vertex grows both
         * together.
         */
        private float[] xy = new float[4096];
        private int[] argb = new int[2048];
        private int count;
        /**
         * Starting at the infinities lets the first vertex set the box; bounds checks count before
         * using them.
         */
        private float minX = Float.POSITIVE_INFINITY;
        private float minY = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY;
        private float maxY = Float.NEGATIVE_INFINITY;

        Shapes(GuiGraphicsExtractor g) {
            // The pose is copied here, so pose changes made after construction do not move this
            // batch.
            this.pose = new Matrix3x2f(g.pose());
            this.screen = new ScreenRectangle(0, 0, g.guiWidth(), g.guiHeight());
        }

        void tri(float ax, float ay, float bx, float by, float cx, float cy, int color) {
            quad(ax, ay, bx, by, cx, cy, cx, cy, color);
        }

        void quad(
                float x0, float y0,
                float x1, float y1,
                float x2, float y2,
                float x3, float y3,
                int color
        ) {
            float ax = tx(x0, y0), ay = ty(x0, y0);
            float bx = tx(x1, y1), by = ty(x1, y1);
            float cx = tx(x2, y2), cy = ty(x2, y2);
            float dx = tx(x3, y3), dy = ty(x3, y3);
            // Twice the signed area by the shoelace sum; when positive the corners are stored in
            // reverse so every quad has one winding. For (0,0),(1,0),(1,1),(0,1) the sum is 2, so
            // they are stored d, c, b, a.
            float area = ax * by - bx * ay
                    + bx * cy - cx * by
                    + cx * dy - dx * cy
                    + dx * ay - ax * dy;
            if (area > 0.0F) {
                vertex(dx, dy, color);
                vertex(cx, cy, color);
                vertex(bx, by, color);
                vertex(ax, ay, color);
            } else {
                vertex(ax, ay, color);
                vertex(bx, by, color);
                vertex(cx, cy, color);
                vertex(dx, dy, color);
            }
        }

        void quad(int x0, int y0, int x1, int y1, int color) {
            // Corners of an axis-aligned rectangle taken in order round the edge.
            quad(x0, y0, x1, y0, x1, y1, x0, y1, color);
        }

        int count() {
            return count;
        }

        private float tx(float x, float y) {
            // Applies the 2D affine pose, with m20 and m21 as the translation.
            return pose.m00() * x + pose.m10() * y + pose.m20();
        }

        private float ty(float x, float y) {
            return pose.m01() * x + pose.m11() * y + pose.m21();
        }

        private void vertex(float tx, float ty, int color) {
            // When full, argb doubles and xy becomes count times 4, twice argb's new length; the
            // first growth is at 2048 vertices.
            if (count == argb.length) {
                argb = Arrays.copyOf(argb, count * 2);
                xy = Arrays.copyOf(xy, count * 4);
            }
            xy[count * 2] = tx;
            xy[count * 2 + 1] = ty;
            argb[count] = color;
            count++;
            minX = Math.min(minX, tx);
            minY = Math.min(minY, ty);
            maxX = Math.max(maxX, tx);
            maxY = Math.max(maxY, ty);
        }

        @Override
        public void buildVertices(VertexConsumer consumer) {
            // Runs when the GUI renderer builds vertices, not inside render, so this time goes
            // into a static total shared by every batch.
            long start = System.nanoTime();
            for (int i = 0; i < count; i++) {
                consumer.addVertexWith2DPose(IDENTITY, xy[i * 2], xy[i * 2 + 1]).setColor(argb[i]);
            }
            totalBuildNanos += System.nanoTime() - start;
        }

        @Override
        public RenderPipeline pipeline() {
            return RenderPipelines.GUI;
        }

        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }

        @Override
        public ScreenRectangle scissorArea() {
            // The scissor covers the whole GUI area captured at construction.
            return screen;
        }

        @Override
        public ScreenRectangle bounds() {
            // The box takes the tracked extremes rounded outward and clips them to the screen;
            // with no vertices, or a box wholly off screen, it is empty.
            if (count == 0) {
                return ScreenRectangle.empty();
            }
            int x0 = (int) Math.floor(minX);
            int y0 = (int) Math.floor(minY);
            ScreenRectangle box = new ScreenRectangle(
                    x0,
                    y0,
                    Math.max(0, (int) Math.ceil(maxX) - x0),
                    Math.max(0, (int) Math.ceil(maxY) - y0));
            ScreenRectangle clipped = box.intersection(screen);
            return clipped == null ? ScreenRectangle.empty() : clipped;
        }
    }
}
