/** Stand-in for GeckoLib's RawAnimation (not the real class): an ordered list of named animation stages. */
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A chain of animations by name, each played once, looped, or played and held on its last frame. Two raw
 * animations with the same stages are equal.
 */
public final class RawAnimation {
    /** How a stage plays. */
    public enum LoopType {
        PLAY_ONCE,
        LOOP,
        HOLD_ON_LAST_FRAME
    }

    /** One stage: the animation's name and how it plays. */
    public record Stage(String animationName, LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    /** An empty chain to add stages to. */
    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Adds a stage played once. */
    public RawAnimation thenPlay(String animationName) {
        return then(animationName, LoopType.PLAY_ONCE);
    }

    /** Adds a stage looped forever. */
    public RawAnimation thenLoop(String animationName) {
        return then(animationName, LoopType.LOOP);
    }

    /** Adds a stage played once and held on its last frame. */
    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
    }

    /** Adds a stage with the given loop type. */
    public RawAnimation then(String animationName, LoopType loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    /** The stages in order. */
    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }

    /** The number of stages. */
    public int getStageCount() {
        return stages.size();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof RawAnimation raw && stages.equals(raw.stages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stages);
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }
}
