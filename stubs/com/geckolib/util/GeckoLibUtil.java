/** Stand-in for GeckoLib's GeckoLibUtil (not the real class): creates instance caches. */
package com.geckolib.util;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;

/**
 * Helpers for animatables.
 */
public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    /** A fresh cache for the given animatable. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }
}
