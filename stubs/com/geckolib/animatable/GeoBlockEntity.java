/** Stand-in for GeckoLib's GeoBlockEntity (not the real class): marks a block entity as animated. */
package com.geckolib.animatable;

/**
 * A block entity with GeckoLib animations; its controllers and cache come from {@link GeoAnimatable}.
 */
public interface GeoBlockEntity extends GeoAnimatable {
}
