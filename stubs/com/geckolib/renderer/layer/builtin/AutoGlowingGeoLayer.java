/** Stand-in for GeckoLib's AutoGlowingGeoLayer (not the real class): the glowmask layer, drawing nothing. */
package com.geckolib.renderer.layer.builtin;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Redraws the model with its glowmask texture ({@code x.png} becomes {@code x_glowmask.png}) at full brightness.
 * Each pass works out the texture, render type and light it would use; nothing is drawn.
 */
public class AutoGlowingGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    /** Full block and sky light, packed. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public AutoGlowingGeoLayer(GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }

    /** The glowmask texture: the model's texture with {@code _glowmask} before {@code .png}. */
    protected Identifier getTextureResource(R renderState) {
        Identifier base = getRenderer().getTextureLocation(renderState);
        String path = base.getPath();
        String glow = path.endsWith(".png")
                ? path.substring(0, path.length() - 4) + "_glowmask.png" : path + "_glowmask";
        return Identifier.fromNamespaceAndPath(base.getNamespace(), glow);
    }

    /** The render type of the glow pass. */
    protected RenderType getRenderType(R renderState) {
        return RenderTypes.entityCutout(getTextureResource(renderState));
    }

    /** Whether the glow is dimmed by the world's light; not by default. */
    protected boolean shouldRespectWorldLighting(R renderState) {
        return false;
    }

    /** The packed light of the glow pass; full brightness by default. */
    protected int getBrightness(R renderState) {
        return FULL_BRIGHT;
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
        R state = renderPassInfo.renderState();
        getRenderType(state);
        getBrightness(state);
    }
}
