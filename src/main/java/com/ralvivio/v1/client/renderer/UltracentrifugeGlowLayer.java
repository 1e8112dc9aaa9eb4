package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugeBlockEntity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** Glow layer whose brightness rises with the rotor's speed. */
public final class UltracentrifugeGlowLayer
        extends AutoGlowingGeoLayer<UltracentrifugeBlockEntity, Void, BlockEntityRenderState> {

    /** The darkest and brightest block light levels of the glow. */
    static final int DARKEST = 4;
    static final int BRIGHTEST = 15;
    /** Speed fractions where the glow starts to rise and where it is full. */
    static final double START = 0.2;
    static final double FULL_AT = 0.8;

    public UltracentrifugeGlowLayer(
            GeoRenderer<UltracentrifugeBlockEntity, Void, BlockEntityRenderState> renderer) {
        super(renderer);
    }

    /** Full sky and the speed-dependent block level: sky << 20 | block << 4. */
    public static int brightnessFor(double speed) {
        // The speed is mapped linearly from 0.2 to 0.8 onto 0 to 1 and clamped at both ends.
        double t = Math.clamp((speed - START) / (FULL_AT - START), 0.0, 1.0);
        // For example, speed 0.5 gives t = 0.5 and a block level of round(4 + 5.5) = 10.
        int block = (int) Math.round(DARKEST + (BRIGHTEST - DARKEST) * t);
        // 0xF00000 is sky level 15 shifted left by 20, and the block level goes into bits 4 to 7.
        return 0xF00000 | (block << 4);
    }

    @Override
    protected RenderType getRenderType(BlockEntityRenderState state) {
        return RenderTypes.entityCutout(getTextureResource(state));
    }

    @Override
    protected boolean shouldRespectWorldLighting(BlockEntityRenderState state) {
        return true;
    }

    @Override
    protected int getBrightness(BlockEntityRenderState state) {
        Double speed = state.getGeckolibData(UltracentrifugeRenderer.SPEED);
        // With no speed in the state, the glow stays at the darkest level of 4.
        return brightnessFor(speed == null ? 0.0 : speed);
    }
}
