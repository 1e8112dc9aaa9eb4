package com.ralvivio.v1.client.model;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedBlockGeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.smes.SmesBatteryBlockEntity;
import com.ralvivio.v1.industry.smes.SmesTier;

import net.minecraft.resources.Identifier;

/**
 * Per-tier texture override so one geo asset renders every tier; the tier is
 * read from the render state and picks the texture.
 */
public final class SmesBatteryModel extends DefaultedBlockGeoModel<SmesBatteryBlockEntity> {
    /**
     * Render-state key that carries the tier to getTextureResource; whatever fills the render
     * state must set it for non-standard tiers.
     */
    public static final DataTicket<SmesTier> TIER =
            DataTicket.create("ouka_smes_tier", SmesTier.class);

    public SmesBatteryModel() {
        super(OukaMod.id("smes_battery"));
    }

    /**
     * Only the texture changes per tier; geo and animation stay on the shared "smes_battery"
     * assets.
     */
    @Override
    public Identifier getTextureResource(GeoRenderState state) {
        // If the tier was never put in the render state, this falls back to STANDARD instead of
        // failing.
        SmesTier tier = state.getOrDefaultGeckolibData(TIER, SmesTier.STANDARD);
        // Each tier needs a texture file at textures/block/<tier id>.png under the mod namespace.
        return OukaMod.id("textures/block/" + tier.id() + ".png");
    }
}
