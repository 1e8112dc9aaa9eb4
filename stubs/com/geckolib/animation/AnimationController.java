/** Stand-in for GeckoLib's AnimationController (not the real class): keeps which animation plays and for how long. */
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One named animation channel of an animatable. Each frame its handler picks the animation (unless a triggered
 * animation is playing); the controller keeps the current animation, the time into it and whether it runs.
 */
public class AnimationController<T extends GeoAnimatable> {
    /** Picks the animation for a frame. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }

    /** Whether the controller is playing. */
    public enum State {
        RUNNING,
        STOPPED
    }

    private final String name;
    /**
     * Kept only for getTransitionTicks in this stub. GeckoLib's controller uses it to blend bones
     * into a new animation over that many ticks.
     */
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private String triggeredName;
    private double animationTime;
    private double lastTick = Double.NaN;
    private State state = State.STOPPED;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    /** Registers an animation that {@code triggerAnim} can start by name. */
    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    /** Starts a registered triggerable animation; false if the name is unknown here. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredName = animName;
        currentAnimation = animation;
        animationTime = 0;
        lastTick = Double.NaN;
        state = State.RUNNING;
        return true;
    }

    /** Ends the triggered animation (if {@code animName} is null or names it); the handler decides again next frame. */
    public void stopTriggeredAnimation(String animName) {
        if (triggeredName != null && (animName == null || animName.equals(triggeredName))) {
            triggeredName = null;
            stop();
        }
    }

    /**
     * One frame: advances the time by the ticks since the last frame, then lets the handler pick the animation
     * unless a triggered animation is playing; a {@link PlayState#STOP} answer stops the controller.
     */
    public void process(T animatable, boolean moving, double tick) {
        if (!Double.isNaN(lastTick) && state == State.RUNNING && tick > lastTick) {
            animationTime += tick - lastTick;
        }
        lastTick = tick;
        if (triggeredName != null) {
            return;
        }
        PlayState answer = handler.handle(new AnimationTest<>(animatable, this, moving));
        if (answer == PlayState.STOP) {
            stop();
        }
    }

    /** Plays the given animation from its start, unless it is already the current one. */
    public void setAnimation(RawAnimation animation) {
        if (animation == null) {
            stop();
            return;
        }
        if (!Objects.equals(animation, currentAnimation) || state == State.STOPPED) {
            currentAnimation = animation;
            animationTime = 0;
        }
        state = State.RUNNING;
    }

    /** Stops playing and forgets the current animation. */
    public void stop() {
        currentAnimation = null;
        animationTime = 0;
        state = State.STOPPED;
    }

    /** Moves the current animation to the given time in ticks. */
    public void setAnimationTime(double ticks) {
        animationTime = ticks;
    }

    /** Ticks into the current animation. */
    public double getAnimationTime() {
        return animationTime;
    }

    /** The animation playing, or null. */
    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    /** The name of the triggered animation playing, or null. */
    public String getTriggeredAnimationName() {
        return triggeredName;
    }

    /** True while a triggered animation plays. */
    public boolean isPlayingTriggeredAnimation() {
        return triggeredName != null;
    }

    /** Running or stopped. */
    public State getAnimationState() {
        return state;
    }

    /** The controller's name. */
    public String getName() {
        return name;
    }

    /** Ticks used to blend into a new animation. */
    public int getTransitionTicks() {
        return transitionTicks;
    }
}
