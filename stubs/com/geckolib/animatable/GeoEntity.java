/** Stand-in for GeckoLib's GeoEntity (not the real class): marks an entity as animated. */
package com.geckolib.animatable;

/**
 * An entity with GeckoLib animations; its controllers and cache come from {@link GeoAnimatable}.
 */
public interface GeoEntity extends GeoAnimatable {
}
