/** Stand-in for GeckoLib's GeoRenderLayer (not the real class): an extra layer drawn over a GeckoLib model. */
package com.geckolib.renderer.layer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.SubmitNodeCollector;

/**
 * A layer of a GeckoLib renderer; it is handed each pass and draws nothing.
 */
public abstract class GeoRenderLayer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    private final GeoRenderer<T, O, R> renderer;

    protected GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
        this.renderer = renderer;
    }

    /** The renderer this layer belongs to. */
    public GeoRenderer<T, O, R> getRenderer() {
        return renderer;
    }

    /** Called once per pass after the model; draws nothing. */
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
    }
}
