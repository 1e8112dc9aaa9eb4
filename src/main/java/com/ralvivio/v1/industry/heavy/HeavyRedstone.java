package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Redstone input of a multiblock machine: the machine counts as powered when
 * any block around its volume sends a signal toward it.
 */
public final class HeavyRedstone {
    private HeavyRedstone() {
    }

    /**
     * Whether any position in the one-block margin around a machine assembled at
     * ({@code base}, {@code facing}) carries a redstone signal in its outward
     * direction.
     */
    public static boolean anyPowered(final Level level, final PartLayout layout, final BlockPos base,
                                     final Direction facing, final BlockPos.MutableBlockPos scratch) {
        // Ranges span one block beyond the layout on every axis, which covers the margin around
        // the volume.
        for (int dy = -1; dy <= layout.height(); dy++) {
            for (int df = layout.frontMin() - 1; df <= layout.frontMax() + 1; df++) {
                for (int ds = layout.sideMin() - 1; ds <= layout.sideMax() + 1; ds++) {
                    // Skip positions that have no outward direction.
                    final @Nullable Direction outward = Utilities.outward(layout, facing, ds, df, dy);
                    // Only positions that have an outward direction are checked; the shown code
                    // leaves those without one unchecked.
                    if (outward == null) {
                        continue;
                    }
                    // The scratch position is reused for every probe to avoid allocating positions
                    // inside the triple loop.
                    Utilities.at(scratch, base, facing, ds, df, dy);
                    if (signalFrom(level, scratch, outward)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /// Whether the block at {@code next} emits signal in the given direction,
    /// or is a conductor that one of its neighbours powers directly.
    private static boolean signalFrom(final Level level, final BlockPos next, final Direction direction) {
        // Unloaded positions count as unpowered rather than forcing a chunk load.
        if (!level.isLoaded(next)) {
            return false;
        }
        final BlockState state = level.getBlockState(next);
        if (state.getSignal(level, next, direction) > 0) {
            return true;
        }
        // A non-conducting block that does not signal outward cannot carry power from its
        // neighbours.
        if (!state.isRedstoneConductor(level, next)) {
            return false;
        }
        for (final var toward : Direction.values()) {
            final BlockPos source = next.relative(toward);
            // A conductor counts as powered only by direct signal from an adjacent loaded block,
            // the way a solid block relays strong power.
            if (level.isLoaded(source) && level.getDirectSignal(source, toward) > 0) {
                return true;
            }
        }
        return false;
    }
}
