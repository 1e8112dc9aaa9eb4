package com.ralvivio.v1.industry.heavy.sunv2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * The shell matcher: a 16x16x16 box, walked in bottom-up order.
 */
public final class SunV2Pattern {

    /** What the matcher asks about one position: the vocabulary's answer, plus whose part it already is. */
    @FunctionalInterface
    public interface Probe {

        Seen at(BlockPos pos);
    }

    /** One position's answer: the part kind it appears to be and whether it is already a reactor's. */
    public record Seen(SunV2Geometry.Part part, boolean formed) {

        /** Shared instances for the common answers. */
        public static final Seen AIR = new Seen(SunV2Geometry.Part.AIR, false);
        public static final Seen OTHER = new Seen(SunV2Geometry.Part.OTHER, false);
    }

    public record Formation(BlockPos origin, int slot) {}

    private SunV2Pattern() {}

    /**
     * A complete unclaimed shell around {@code controller}, in whichever corner holds it, lowest slot first.
     * Null unless a whole shell is standing.
     */
    public static @Nullable Formation find(BlockPos controller, Probe probe) {
        // Slots are tried in order 0 to 3, so when several corners close the lowest slot wins.
        for (int slot = 0; slot < 4; slot++) {
            BlockPos origin = SunV2Geometry.origin(controller, slot);
            // Requires every part unclaimed, so an existing reactor's shell cannot be formed
            // again.
            if (mismatch(origin, slot, probe, false, null, null) < 0) {
                return new Formation(origin, slot);
            }
        }
        return null;
    }

    /** Does the shell still stand where it stood? */
    public static boolean intact(BlockPos origin, int slot, Probe probe) {
        // Here every part must be claimed, though by whichever reactor the probe's own allows.
        return mismatch(origin, slot, probe, true, null, null) < 0;
    }

    /**
     * Why the shell does not close, reported against the slot whose shell has the most matching cells.
     */
    public static @Nullable Report diagnose(BlockPos controller, Probe probe) {
        Report best = null;
        for (int slot = 0; slot < 4; slot++) {
            BlockPos origin = SunV2Geometry.origin(controller, slot);
            int[] matched = new int[1];
            java.util.List<Integer> all = new java.util.ArrayList<>();
            int first = mismatch(origin, slot, probe, false, matched, all);
            // Ties keep the earlier slot; a closing slot scores the full cell count.
            if (best == null || matched[0] > best.matched()) {
                SunV2Geometry.Part wanted = first < 0 ? null : SunV2Geometry.wanted(first, slot);
                // The cell is probed again, so seen reflects the level now, not the pass that
                // counted it.
                Seen seen = first < 0 ? null : probe.at(SunV2Geometry.at(origin, first));
                best = new Report(origin, slot, matched[0], first, wanted, seen, java.util.List.copyOf(all));
            }
        }
        return best;
    }

    /** One corner's diagnosis: {@code firstMismatch} is -1 when it closes. */
    public record Report(BlockPos origin, int slot, int matched, int firstMismatch,
            SunV2Geometry.Part wanted, Seen seen, java.util.List<Integer> mismatches) {

        public boolean complete() {
            return firstMismatch < 0;
        }

        public BlockPos mismatchPos() {
            return firstMismatch < 0 ? null : SunV2Geometry.at(origin, firstMismatch);
        }
    }

    /** First disagreeing cell in bottom-up order, or -1: the whole positioned shell and nothing else. */
    private static int mismatch(BlockPos origin, int slot, Probe probe, boolean formed,
            int @Nullable [] matched, java.util.@Nullable List<Integer> collect) {
        int first = -1;
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int index : SunV2Geometry.bottomUpOrder()) {
            cursor.set(origin.getX() + SunV2Geometry.x(index),
                    origin.getY() + SunV2Geometry.y(index),
                    origin.getZ() + SunV2Geometry.z(index));
            Seen seen = probe.at(cursor);
            SunV2Geometry.Part wanted = SunV2Geometry.wanted(index, slot);
            // Air cells match on kind alone; other cells must also have the expected claimed
            // state.
            boolean ok = seen.part() == wanted
                    && (wanted == SunV2Geometry.Part.AIR || seen.formed() == formed);
            if (ok) {
                count++;
            } else {
                // Keep going when counting matches; otherwise stop at the first mismatch.
                if (collect != null) {
                    collect.add(index);
                }
                if (first < 0) {
                    first = index;
                    if (matched == null) {
                        // Without a counter the walk stops at the first mismatch; with one it runs
                        // the whole box so the count is complete.
                        return first;
                    }
                }
            }
        }
        if (matched != null) {
            matched[0] = count;
        }
        return first;
    }
}
