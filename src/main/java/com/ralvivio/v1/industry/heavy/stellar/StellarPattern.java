package com.ralvivio.v1.industry.heavy.stellar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The form recognizer.
 *
 * <p>
 * {@link StellarGeometry} says what must be at a cell. This decides whether a box is a star, reading the world only
 * through a {@link Probe}.
 */
public final class StellarPattern {

    private StellarPattern() {
    }

    /** Who occupies a cell, separated from the world so the recognizer can be tested without one. */
    @FunctionalInterface
    public interface Probe {
        /**
         * @param pos the cell to read
         * @return what the cell holds and whether it is part of a formed star
         */
        StellarPattern.Seen at(BlockPos pos);
    }

    /** What a cell holds, as far as the rule is concerned. */
    public record Seen(StellarGeometry.Part part, boolean formed) {
        /** An empty cell. */
        public static final Seen AIR = new Seen(StellarGeometry.Part.AIR, false);

        /** Anything that is not a star part. */
        public static final Seen OTHER = new Seen(StellarGeometry.Part.OTHER, false);
    }

    /** A star: where it stands and which slot its controller is in. */
    public record Formation(BlockPos origin, int slot) {
    }

    /**
     * The best-matching slot of a pattern, with its first mismatch and every mismatching index.
     */
    public record Report(BlockPos origin, int slot, int matched, int firstMismatch,
                         StellarGeometry.Part wanted, Seen seen, List<Integer> mismatches) {

        public boolean complete() {
            return firstMismatch < 0;
        }

        /** The block the fault is in, or null if the pattern is complete. */
        public BlockPos mismatchPos() {
            return firstMismatch < 0 ? null : StellarGeometry.at(origin, firstMismatch);
        }
    }

    /**
     * Find a complete, unformed star around a controller, trying each of the four slots.
     */
    public static Formation find(BlockPos controller, Probe probe) {
        // The controller may stand in any of four slots, each with its own origin. The first
        // complete slot wins, so the order decides ties.
        for (int slot = 0; slot < 4; slot++) {
            BlockPos origin = StellarGeometry.origin(controller, slot);
            if (mismatch(origin, slot, probe, false, null, null) < 0) {
                return new Formation(origin, slot);
            }
        }
        return null;
    }

    /** Re-validation of a star known to stand here: every part must read as formed. */
    public static boolean intact(BlockPos origin, int slot, Probe probe) {
        return mismatch(origin, slot, probe, true, null, null) < 0;
    }

    /**
     * Name the block a machine that will not form is missing, from the slot that matched the most cells.
     */
    public static Report diagnose(BlockPos controller, Probe probe) {
        Report best = null;
        for (int slot = 0; slot < 4; slot++) {
            BlockPos origin = StellarGeometry.origin(controller, slot);
            int[] matched = new int[1];
            List<Integer> all = new ArrayList<>();
            int at = mismatch(origin, slot, probe, false, matched, all);
            // A strictly larger count is needed to replace the best, so on a tie the lower slot is
            // kept. Slot 0 always sets best, so the result is never null.
            if (best != null && matched[0] <= best.matched()) {
                continue;
            }
            StellarGeometry.Part wanted = at < 0 ? null : StellarGeometry.wanted(at, slot);
            // The mismatched cell is probed again, since mismatch() does not return what it saw.
            Seen seen = at < 0 ? null : probe.at(StellarGeometry.at(origin, at));
            best = new Report(origin, slot, matched[0], at, wanted, seen, List.copyOf(all));
        }
        return best;
    }

    /**
     * The first cell that is not where a node belongs, or {@code -1}.
     *
     * <p>
     * Walks the bottom-up order, so a fault is reported at the foundation before anything that stands on it. Without
     * {@code matched} it stops at the first mismatch; with it, it counts matching cells and optionally collects every
     * mismatching index.
     */
    private static int mismatch(BlockPos origin, int slot, Probe probe, boolean wantFormed, int[] matched,
                                List<Integer> collect) {
        int first = -1, good = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int index : StellarGeometry.bottomUpOrder()) {
            at.set(origin.getX() + StellarGeometry.x(index),
                    origin.getY() + StellarGeometry.y(index),
                    origin.getZ() + StellarGeometry.z(index));
            Seen seen = probe.at(at);
            StellarGeometry.Part wanted = StellarGeometry.wanted(index, slot);
            // Air cells match on emptiness alone. Every other cell must also match the wanted
            // formed flag: unformed for find, formed for intact.
            boolean ok = seen.part() == wanted && (wanted == StellarGeometry.Part.AIR || seen.formed() == wantFormed);
            if (ok) {
                good++;
            } else {
                if (collect != null) {
                    collect.add(index);
                }
                if (first < 0) {
                    first = index;
                    if (matched == null) {
                        // The fast path stops at the first fault, leaving good incomplete, which
                        // is why matched is only filled on the full walk.
                        return first;
                    }
                }
            }
        }
        if (matched != null) matched[0] = good;
        return first;
    }

}
