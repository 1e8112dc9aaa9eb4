/** Stand-in for GeckoLib's AnimatableInstanceCache (not the real class): keeps one animatable's manager. */
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;

/**
 * Holds the {@link AnimatableManager} of one animatable; the manager (and with it the controllers the animatable
 * registers) is created on first use and then kept.
 */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager<GeoAnimatable> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The animatable this cache belongs to. */
    public GeoAnimatable getAnimatable() {
        return animatable;
    }

    /** The manager, created (registering the animatable's controllers) on the first call. */
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManager() {
        if (manager == null) {
            manager = new AnimatableManager<>(animatable);
        }
        return (AnimatableManager<T>) manager;
    }
}
