/** Stand-in for GeckoLib's DefaultedEntityGeoModel (not the real class): entity assets from one id. */
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;

import net.minecraft.resources.Identifier;

/**
 * A defaulted model for entities: {@code ns:name} gives {@code geo/entity/name.geo.json},
 * {@code textures/entity/name.png} and {@code animations/entity/name.animation.json}.
 */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    public DefaultedEntityGeoModel(Identifier assetSubpath) {
        super(assetSubpath, "entity");
    }
}
