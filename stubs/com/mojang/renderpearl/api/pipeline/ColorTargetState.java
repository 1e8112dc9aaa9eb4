/** Stand-in for Minecraft's ColorTargetState (not the real class): a colour target with an optional blend. */
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

/** The colour output of a pipeline: an optional blend function. */
public record ColorTargetState(Optional<BlendFunction> blendFunction) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(Optional.empty());

    public ColorTargetState(BlendFunction blend) {
        this(Optional.of(blend));
    }
}
