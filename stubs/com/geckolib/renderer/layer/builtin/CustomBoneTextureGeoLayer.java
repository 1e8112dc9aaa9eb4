/** Stand-in for GeckoLib's CustomBoneTextureGeoLayer (not the real class): redraws one bone with another texture. */
package com.geckolib.renderer.layer.builtin;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;

/**
 * Draws the named bone with its own texture instead of the model's; nothing is drawn here.
 */
public class CustomBoneTextureGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState>
        extends GeoRenderLayer<T, O, R> {
    private final String boneName;
    private final Identifier texture;

    public CustomBoneTextureGeoLayer(GeoRenderer<T, O, R> renderer, String boneName, Identifier texture) {
        super(renderer);
        this.boneName = boneName;
        this.texture = texture;
    }

    /** The bone drawn with the custom texture. */
    public String getBoneName() {
        return boneName;
    }

    /** The custom texture for this render state. */
    protected Identifier getTextureResource(R renderState) {
        return texture;
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
        getTextureResource(renderPassInfo.renderState());
    }
}
