/** Stand-in for GeckoLib's DefaultedBlockGeoModel (not the real class): block assets from one id. */
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;

import net.minecraft.resources.Identifier;

/**
 * A defaulted model for blocks: {@code ns:name} gives {@code geo/block/name.geo.json},
 * {@code textures/block/name.png} and {@code animations/block/name.animation.json}.
 */
public class DefaultedBlockGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    public DefaultedBlockGeoModel(Identifier assetSubpath) {
        super(assetSubpath, "block");
    }
}
