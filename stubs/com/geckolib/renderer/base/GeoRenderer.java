/** Stand-in for GeckoLib's GeoRenderer (not the real class): the hooks shared by GeckoLib renderers. */
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * A renderer of a GeckoLib animatable {@code T} (with a related object {@code O}) through render state {@code R}.
 * The hooks are called while capturing the state and during each draw; nothing is drawn.
 */
public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    /** The model drawn. */
    GeoModel<T> getGeoModel();

    /** Copies what the draw needs from the animatable into the render state. */
    default void captureDefaultRenderState(T animatable, O relatedObject, R renderState, float partialTick) {
    }

    /** Adjusts the pose (and adds bone updaters) before the model is drawn. */
    default void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
    }

    /** Adjusts the bone snapshots of a pass before drawing. */
    default void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
    }

    /** The texture this render state is drawn with. */
    default Identifier getTextureLocation(R renderState) {
        return getGeoModel().getTextureResource(renderState);
    }

    /** The render type for the texture. */
    default RenderType getRenderType(R renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    /** The ARGB tint, opaque white by default. */
    default int getRenderColor(T animatable, O relatedObject, float partialTick) {
        return 0xFFFFFFFF;
    }
}
