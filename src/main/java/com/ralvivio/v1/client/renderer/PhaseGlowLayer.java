package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerBlockEntity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Glow layer for the phase-resonance miner whose brightness steps with the miner's motion amount,
 * read from {@link PhaseResonanceMinerRenderer#AMOUNT}.
 */
public final class PhaseGlowLayer extends AutoGlowingGeoLayer<PhaseResonanceMinerBlockEntity, Void, BlockEntityRenderState> {

    /** The darkest block light level used. */
    static final int DARKEST = 4;

    /** The block light level at full amount. */
    static final int BRIGHTEST = 15;

    public PhaseGlowLayer(GeoRenderer<PhaseResonanceMinerBlockEntity, Void, BlockEntityRenderState> renderer) {
        super(renderer);
    }

    /**
     * Packs an amount into a packed lightmap: block level stepping {@link #DARKEST}→{@link #BRIGHTEST}
     * with the amount clamped to 0..1, sky level at full.
     */
    public static int brightnessFor(double amount) {
        // Amounts below 0 or above 1 give the DARKEST or BRIGHTEST level. Example: 0.5 gives 4 +
        // 11 * 0.5 = 9.5, rounded to 10.
        double t = Math.clamp(amount, 0.0, 1.0);
        int block = (int) Math.round(DARKEST + (BRIGHTEST - DARKEST) * t);
        // Block light goes in bits 4..7 and sky light 15 in bits 20..23. Example: block level 10
        // packs to 0xF000A0.
        return block << 4 | 0xF00000;
    }

    @Override
    protected boolean shouldRespectWorldLighting(BlockEntityRenderState animatable) {
        return true;
    }

    @Override
    protected int getBrightness(BlockEntityRenderState animatable) {
        // The amount is missing when the capture step did not attach it, and then the darkest
        // level is used.
        Float amount = animatable.getGeckolibData(PhaseResonanceMinerRenderer.AMOUNT);

        return brightnessFor(amount == null ? 0.0 : amount);
    }
}
