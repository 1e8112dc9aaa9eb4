package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedBlockGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.ralvivio.v1.client.model.OukaBeaconModel;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renders the Ouka beacon with its GeckoLib model and the {@link OukaBeaconGlowLayer}; whether
 * the beacon is active ({@link #ACTIVE}) picks the glow mask. Other beacon kinds extend this
 * with their own model and offline mask.
 */
public class OukaBeaconRenderer extends GeoBlockRenderer<OukaBeaconBlockEntity, BlockEntityRenderState> {

    /** How far away the beacon still renders, in blocks. */
    public static final int VIEW_DISTANCE = 128;

    /** Whether the beacon is active; selects the glow mask. */
    public static final DataTicket<Boolean> ACTIVE =
            DataTicket.create("ouka_beacon_active", Boolean.class);

    /**
     * The plain beacon uses its own model and the default offline mask.
     */
    public OukaBeaconRenderer(BlockEntityRendererProvider.Context context) {
        this(context, new OukaBeaconModel(), OukaBeaconGlowLayer.OFFLINE);
    }

    protected OukaBeaconRenderer(BlockEntityRendererProvider.Context context,
                                 DefaultedBlockGeoModel<OukaBeaconBlockEntity> model,
                                 Identifier offline) {
        super(context, model);
        // The lambda captures offline, so each renderer's layer keeps the mask given to it.
        withRenderLayer(renderer -> new OukaBeaconGlowLayer(renderer, offline));
    }

    @Override
    public void captureDefaultRenderState(OukaBeaconBlockEntity beacon, Void relatedObject,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(beacon, relatedObject, state, partialTick);
        // Stored per frame for the glow layer, which reads it from the render state and not from
        // the block entity.
        state.addGeckolibData(ACTIVE, beacon.tuning().isActive());
    }

    /**
     * Returns true so the beacon is still drawn when its own block is off screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
