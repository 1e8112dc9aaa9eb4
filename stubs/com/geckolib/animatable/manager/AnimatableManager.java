/** Stand-in for GeckoLib's AnimatableManager (not the real class): holds one animatable's controllers by name. */
package com.geckolib.animatable.manager;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The controllers of one animatable, in registration order, keyed by name.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    /** Creates the manager and lets the animatable register its controllers. */
    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers()) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    /** The controllers by name, in registration order. */
    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    /** The named controller, or null. */
    public AnimationController<T> getController(String name) {
        return controllers.get(name);
    }

    /** Runs every controller's handler (or its triggered animation) for one frame at the given tick. */
    public void processControllers(T animatable, boolean moving, double tick) {
        for (AnimationController<T> controller : controllers.values()) {
            controller.process(animatable, moving, tick);
        }
    }

    /**
     * Triggers {@code animName} on the named controller, or on the first controller that knows it when the name is
     * null; true if one started it.
     */
    public boolean tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if ((controllerName == null || controller.getName().equals(controllerName))
                    && controller.tryTriggerAnimation(animName)) {
                return true;
            }
        }
        return false;
    }

    /** Stops the triggered animation on the named controller, or on all when the name is null. */
    public void stopTriggeredAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controller.getName().equals(controllerName)) {
                controller.stopTriggeredAnimation(animName);
            }
        }
    }

    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        /** Adds controllers; names should be unique per animatable. */
        public ControllerRegistrar add(AnimationController<?>... added) {
            Collections.addAll(controllers, added);
            return this;
        }

        /** The controllers added so far. */
        public List<AnimationController<?>> controllers() {
            return controllers;
        }
    }
}
