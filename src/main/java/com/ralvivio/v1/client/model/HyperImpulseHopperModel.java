package com.ralvivio.v1.client.model;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedBlockGeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.hopper.HopperTier;
import com.ralvivio.v1.industry.hopper.HyperImpulseHopperBlockEntity;

import net.minecraft.resources.Identifier;

/**
 * Per-tier texture override so one geo asset renders every hopper tier; the tier is read from the
 * render state and picks the texture.
 */
public final class HyperImpulseHopperModel extends DefaultedBlockGeoModel<HyperImpulseHopperBlockEntity> {
    /**
     * Render-state key that carries the tier to getTextureResource; the renderer fills it when it
     * captures the hopper.
     */
    public static final DataTicket<HopperTier> TIER =
            DataTicket.create("ouka_hopper_tier", HopperTier.class);

    /**
     * This id still names the geo and animation assets for every tier; only the texture is
     * overridden.
     */
    public HyperImpulseHopperModel() {
        super(OukaMod.id("hyper_impulse_hopper"));
    }

    /**
     * Only the texture changes per tier; geo and animation stay on the shared "hyper_impulse_hopper"
     * assets. A state without a tier falls back to BASE.
     */
    @Override
    public Identifier getTextureResource(GeoRenderState state) {
        // The tier must travel in the render state, because this method receives only the state
        // and never the block entity.
        HopperTier tier = state.getOrDefaultGeckolibData(TIER, HopperTier.BASE);
        // Each tier needs a texture file at textures/block/<tier id>.png under the mod namespace.
        return OukaMod.id("textures/block/" + tier.id() + ".png");
    }
}
