/** Stand-in for GeckoLib's GeoAnimatable (not the real class): an object whose controllers live in its cache. */
package com.geckolib.animatable;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;

/**
 * Anything GeckoLib animates: it registers its controllers once and hands back the cache holding their state.
 */
public interface GeoAnimatable {
    /** Adds this object's animation controllers; called once, when its manager is first created. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    /** The cache that keeps this object's manager and controllers. */
    AnimatableInstanceCache getAnimatableInstanceCache();

    /**
     * Starts the triggerable animation {@code animName} on the named controller (any controller that knows it when
     * {@code controllerName} is null).
     */
    default void triggerAnim(String controllerName, String animName) {
        // Always triggers locally; GeckoLib's entities and block entities send this from servers.
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }

    /** Stops the triggered animation of the named controller (of every controller when null). */
    default void stopTriggeredAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().stopTriggeredAnimation(controllerName, animName);
    }
}
