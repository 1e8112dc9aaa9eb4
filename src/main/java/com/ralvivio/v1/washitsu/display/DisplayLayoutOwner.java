package com.ralvivio.v1.washitsu.display;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Implemented by a host block: it declares the {@link DisplayLayout} its display slots use
 * and maps a block state to the layout variant and the display's horizontal facing.
 *
 * <p>Defaults: variant 0, no facing.
 */
public interface DisplayLayoutOwner {

    /**
     * Must hold at least one variant; DisplayLayout.of() already enforces that.
     */
    DisplayLayout displayLayout();

    /** A variant index in {@code 0..layout.variants()-1}. */
    default int displayVariant(BlockState state) {
        // Variant 0 always exists, so this default holds for any layout.
        return 0;
    }

    /** The display's horizontal facing, or {@code null} when none applies. */
    default @Nullable Direction displayFacing(BlockState state) {
        // Null means the poses are used as authored, in the north-facing frame.
        return null;
    }
}
