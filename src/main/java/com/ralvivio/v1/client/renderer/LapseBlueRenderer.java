/*
 * Works out how large a Lapse Blue orb is drawn. The entity's blue scale is clamped, and while the
 * orb is charging the core and shell values are stored per entity id in two static maps. After
 * release, each value is the larger of the current and stored scale, raised further at maximum
 * output and then capped. extractRenderState multiplies the larger of core and shell by a collapse
 * factor. Once that result falls to EVICT_SCALE or below, the stored entries are removed and
 * submit draws nothing. clearTransientVisuals empties both maps.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.limitless.entity.LapseBlueEntity;

import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

/**
 * The visible Lapse Blue entity. Works out the core and shell scales, holds
 * the last charging scale after release, and collapses the orb once it has
 * been released long enough.
 */
public final class LapseBlueRenderer extends EntityRenderer<LapseBlueEntity, LapseBlueRenderer.State> {

    /**
     * Stands in for the stored charging scale when a released entity has no entry, for example one
     * first rendered after its release.
     */
    private static final float FALLBACK_RELEASED_SCALE = 0.25f;
    /**
     * At maximum output the released scale is raised to at least the stored scale times these
     * multipliers before the caps apply; a core stored at 2.4 becomes 2.736, then is capped at
     * 2.50.
     */
    private static final float RELEASED_MAXIMUM_CORE_MULTIPLIER = 1.14f;
    private static final float RELEASED_MAXIMUM_SHELL_MULTIPLIER = 1.18f;
    private static final float RELEASED_CORE_MAX_SCALE = 2.50f;
    private static final float RELEASED_SHELL_MAX_SCALE = 2.75f;
    private static final float VISUAL_SCALE_MIN = 0.03f;
    private static final float VISUAL_SCALE_MAX = 4.0f;
    private static final float EVICT_SCALE = 0.001f;
    // Last scale seen while charging, per entity id, kept for after release.
    private static final Int2FloatOpenHashMap LAST_CHARGING_CORE_SCALE = new Int2FloatOpenHashMap();
    private static final Int2FloatOpenHashMap LAST_CHARGING_SHELL_SCALE = new Int2FloatOpenHashMap();

    public static final class State extends EntityRenderState {
        /**
         * The larger of core and shell scale times the collapse factor; submit skips drawing at or
         * below EVICT_SCALE.
         */
        public float centreScale;
    }

    public LapseBlueRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The orb casts no shadow.
        this.shadowRadius = 0;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(LapseBlueEntity blue, State state, float partialTicks) {
        super.extractRenderState(blue, state, partialTicks);
        // An unreleased orb passes 0, which gives a factor of 1; adding partialTicks makes the
        // collapse smooth between ticks.
        float collapse = collapseScale(blue.isReleased() ? blue.getReleasedTicks() + partialTicks : 0.0f);
        state.centreScale = visualCenterScale(blue) * collapse;
        // A fully collapsed orb loses its stored scales here; otherwise the entries stay in the
        // static maps until clearTransientVisuals runs.
        if (state.centreScale <= EVICT_SCALE) {
            LAST_CHARGING_CORE_SCALE.remove(blue.getId());
            LAST_CHARGING_SHELL_SCALE.remove(blue.getId());
        }
    }

    @Override
    public boolean shouldRender(LapseBlueEntity blue, Frustum frustum, double camX, double camY, double camZ, float partialTicks) {
        // The orb is never frustum-culled, so it always reaches extraction and submit.
        return true;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.centreScale <= EVICT_SCALE) return;
        super.submit(state, pose, collector, camera);
    }

    public static boolean shouldHideChargingBlue(LapseBlueEntity blue) {
        return false;
    }

    public static void clearTransientVisuals() {
        LAST_CHARGING_CORE_SCALE.clear();
        LAST_CHARGING_SHELL_SCALE.clear();
    }

    public static float visualScale(LapseBlueEntity blue) {
        return Mth.clamp(blue.getBlueScale(), VISUAL_SCALE_MIN, VISUAL_SCALE_MAX);
    }

    public static float renderedVisualScale(LapseBlueEntity blue) {
        float current = visualScale(blue);
        int id = blue.getId();
        // While charging, the clamped scale is stored on every call, so the latest value is there
        // at the moment of release.
        if (!blue.isReleased()) {
            LAST_CHARGING_CORE_SCALE.put(id, current);
            return current;
        }
        float last = LAST_CHARGING_CORE_SCALE.getOrDefault(id, FALLBACK_RELEASED_SCALE);
        // Taking the maximum keeps the orb from shrinking below its last charging size after
        // release.
        float released = Math.max(current, last);
        if (blue.isMaximumOutput()) released = Math.max(released, last * RELEASED_MAXIMUM_CORE_MULTIPLIER);
        return Mth.clamp(released, VISUAL_SCALE_MIN, RELEASED_CORE_MAX_SCALE);
    }

    public static float shellVisualScale(LapseBlueEntity blue) {
        float current = visualScale(blue);
        int id = blue.getId();
        if (!blue.isReleased()) {
            LAST_CHARGING_SHELL_SCALE.put(id, current);
            return current;
        }
        float last = LAST_CHARGING_SHELL_SCALE.getOrDefault(id, FALLBACK_RELEASED_SCALE);
        float released = Math.max(current, last);
        if (blue.isMaximumOutput()) released = Math.max(released, last * RELEASED_MAXIMUM_SHELL_MULTIPLIER);
        return Mth.clamp(released, VISUAL_SCALE_MIN, RELEASED_SHELL_MAX_SCALE);
    }

    public static float visualCenterScale(LapseBlueEntity blue) {
        return Math.max(renderedVisualScale(blue), shellVisualScale(blue));
    }

    public static double visualYOffset(float ageInTicks, float centreScale) {
        // The rise begins only once centreScale passes about 0.764 (0.55 / 0.72); a centreScale of
        // 2.0 adds 0.89 on top of the 0.82 base and the ±0.05 sine bob.
        float riseAboveOldCap = Math.max(0.0f, centreScale * 0.72f - 0.55f);
        return 0.82 + riseAboveOldCap + Mth.sin(ageInTicks * 0.10f) * 0.05f;
    }

    public static float collapseScale(float releasedTicks) {
        if (releasedTicks < 200.0f) return 1.0f;
        // At 204 released ticks, progress is 0.5, eased is 0.25 and the factor is 0.75; from 208
        // ticks on, the factor is 0.
        float progress = Mth.clamp((releasedTicks - 200.0f) / 8.0f, 0.0f, 1.0f);
        float eased = progress * progress;
        return 1.0f - eased;
    }
}
