package com.ralvivio.v1.maglev.aboard;

import org.jspecify.annotations.Nullable;

/**
 * Per-entity state for riding frame hosts: the current {@link Aboard} registration and the
 * collision flags of the last frame-aware move.
 */
public interface AboardOccupant {

    /**
     * Null when the entity is registered with no frame host.
     */
    @Nullable Aboard ouka$aboard();

    void ouka$setAboard(@Nullable Aboard aboard);

    /**
     * Null until a frame-aware move sets flags; collide clears it at the start of every move.
     */
    @Nullable FrameMove ouka$frameMove();

    void ouka$setFrameMove(@Nullable FrameMove frameMove);
}
