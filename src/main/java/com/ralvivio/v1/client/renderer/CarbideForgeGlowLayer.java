/*
 * Picks the carbide forge's glow texture each frame from a fixed table of 64 textures, indexed by
 * the heat bucket that CarbideForgeMotion computes. The heat comes from the motion state
 * CarbideForgeRenderer stores under its MOTION ticket during capture, with REST_MOTION used when
 * none was stored.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CarbideForgeBlockEntity;
import com.ralvivio.v1.industry.heavy.tier3.CarbideForgeMotion;
import com.ralvivio.v1.industry.heavy.tier3.CarbideForgeMotionState;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * The forge's glow, by texture swap: the glow texture is picked from 64 pre-made buckets by the
 * forge's current heat.
 */
public final class CarbideForgeGlowLayer
        extends AutoGlowingGeoLayer<CarbideForgeBlockEntity, Void, BlockEntityRenderState> {
    private static final Identifier[] BUCKETS = new Identifier[64];

    static {
        for (int b = 0; b < BUCKETS.length; b++) {
            // The paths run from carbide_forge_glow_0.png to carbide_forge_glow_63.png, so all 64
            // textures must exist.
            BUCKETS[b] = OukaMod.id("textures/block/carbide_forge_glow_" + b + ".png");
        }
    }

    public CarbideForgeGlowLayer(GeoRenderer<CarbideForgeBlockEntity, Void, BlockEntityRenderState> renderer) {
        super(renderer);
    }

    /** The glow texture for the given heat. */
    public static Identifier glowFor(double heat) {
        // The lookup throws unless glowBucket returns an index from 0 to 63.
        return BUCKETS[CarbideForgeMotion.glowBucket(heat)];
    }

    @Override
    protected Identifier getTextureResource(BlockEntityRenderState state) {
        CarbideForgeMotionState motion = state.getOrDefaultGeckolibData(CarbideForgeRenderer.MOTION,
                CarbideForgeRenderer.REST_MOTION);
        return glowFor(motion.heatNow());
    }
}
