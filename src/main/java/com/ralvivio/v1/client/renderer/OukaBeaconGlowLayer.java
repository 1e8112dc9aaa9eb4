/*
 * Swaps the glow texture of the beacon model based on a flag stored in the render state. The
 * renderer saves the ACTIVE value at capture time; this layer reads it and picks either the
 * default glow mask or the offline mask it was built with.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * The Ouka beacon's glow layer: the normal glow mask while the beacon is active, otherwise
 * the given offline glow mask.
 */
public class OukaBeaconGlowLayer extends AutoGlowingGeoLayer<OukaBeaconBlockEntity, Void, BlockEntityRenderState> {

    public static final Identifier OFFLINE =
            OukaMod.id("textures/block/ouka_beacon_glowmask_offline.png");
    public static final Identifier HALO_OFFLINE =
            OukaMod.id("textures/block/halo_beacon_glowmask_offline.png");

    /**
     * The mask used while the beacon is inactive; it differs per beacon kind, for example OFFLINE
     * or HALO_OFFLINE.
     */
    private final Identifier offline;

    public OukaBeaconGlowLayer(GeoRenderer<OukaBeaconBlockEntity, Void, BlockEntityRenderState> renderer) {
        // The one-argument form uses the plain beacon's offline mask.
        this(renderer, OFFLINE);
    }

    public OukaBeaconGlowLayer(GeoRenderer<OukaBeaconBlockEntity, Void, BlockEntityRenderState> renderer,
                               Identifier offline) {
        super(renderer);
        this.offline = offline;
    }

    @Override
    protected Identifier getTextureResource(BlockEntityRenderState animatable) {
        // If ACTIVE was never stored, the default true keeps the normal glow mask.
        return animatable.getOrDefaultGeckolibData(OukaBeaconRenderer.ACTIVE, true)
                ? super.getTextureResource(animatable) : this.offline;
    }
}
