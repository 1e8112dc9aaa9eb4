/** Stand-in for GeckoLib's AnimationTest (not the real class): what a controller's handler is given each frame. */
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

import java.util.Objects;

/**
 * One frame's question to a controller's handler: the animatable, its controller and whether it moves; the handler
 * answers by setting the animation and returning a {@link PlayState}.
 */
public final class AnimationTest<T extends GeoAnimatable> {
    private final T animatable;
    private final AnimationController<T> controller;
    private final boolean moving;

    public AnimationTest(T animatable, AnimationController<T> controller, boolean moving) {
        this.animatable = animatable;
        this.controller = controller;
        this.moving = moving;
    }

    /** The animatable being animated. */
    public T animatable() {
        return animatable;
    }

    /** The controller asking. */
    public AnimationController<T> controller() {
        return controller;
    }

    /** Whether the animatable is moving this frame. */
    public boolean isMoving() {
        return moving;
    }

    /** Sets the controller's animation (restarting it only if it differs from the current one). */
    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    /** Sets the animation and answers {@link PlayState#CONTINUE}. */
    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }

    /** True if the controller currently plays exactly this animation. */
    public boolean isCurrentAnimation(RawAnimation animation) {
        return Objects.equals(controller.getCurrentRawAnimation(), animation);
    }
}
