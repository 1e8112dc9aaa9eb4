package com.ralvivio.v1.industry.heavy.cellassembler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Formation probing: which of a controller's four slots completes a 12×12×16
 * hollow box, and why each near-miss misses. The probe is a callback, so the
 * whole pattern can be checked on any grid one lambda away. Stateless.
 */
public final class CellAssemblerPattern {
    /**
     * What the world shows at one position, expressed in rule terms: the
     * structural {@link CellAssemblerGeometry.Part} plus whether it counts as
     * claimed by an assembler.
     */
    public record Seen(CellAssemblerGeometry.Part part, boolean formed) {
        /** The two world-agnostic readings, for probes that have nothing else to say. */
        public static final Seen AIR = new Seen(CellAssemblerGeometry.Part.AIR, false);
        /**
         * Both carry formed false; mismatch ignores formed for AIR and OTHER never matches a
         * wanted part.
         */
        public static final Seen OTHER = new Seen(CellAssemblerGeometry.Part.OTHER, false);
    }

    /** Samples the world at a layout position. */
    @FunctionalInterface
    public interface Probe {
        Seen at(BlockPos pos);
    }

    /**
     * A complete pattern: which controller slot it stands on and where its
     * origin corner falls.
     */
    public record Formation(BlockPos origin, int slot) {
    }

    /**
     * A diagnosis of the best near-miss: how many cells matched, the first
     * mismatching cell with what was wanted and seen there, and every
     * mismatching index.
     */
    public record Report(BlockPos origin, int slot, int matched, int firstMismatch, CellAssemblerGeometry.Part wanted, Seen seen,
            List<Integer> mismatches) {
        /** Whether the slot holds a complete pattern. */
        public boolean complete() {
            // firstMismatch is -1 on a full hit.
            return this.firstMismatch < 0;
        }

        /** Absolute position of {@link #firstMismatch}, or {@code null} when complete. */
        public BlockPos mismatchPos() {
            return (this.firstMismatch < 0) ? null : CellAssemblerGeometry.at(this.origin, this.firstMismatch);
        }
    }

    private CellAssemblerPattern() {
    }

    /**
     * Probes {@code controller}'s four slots, lowest slot first, for a
     * complete pattern with no claimed parts.
     *
     * @return the formation, or {@code null} when no slot completes a pattern
     */
    public static Formation find(BlockPos controller, Probe probe) {
        // The lowest slot wins when several would complete.
        for (int slot = 0; slot < 4; slot++) {
            BlockPos origin = CellAssemblerGeometry.origin(controller, slot);
            // Formed false demands every non-air cell be unclaimed, so no part of an existing
            // assembler can be reused.
            if (mismatch(origin, slot, probe, false, null, null) < 0) {
                return new Formation(origin, slot);
            }
        }
        return null;
    }

    /**
     * Whether the formed assembler at {@code origin} (controller slot {@code slot}) is still intact: every one of the 2304 cells
     * holds its designed block, and every non-air cell reads as claimed.
     */
    public static boolean intact(BlockPos origin, int slot, Probe probe) {
        // The opposite test from find: every non-air cell must be claimed by the caller's probe.
        return mismatch(origin, slot, probe, true, null, null) < 0;
    }

    /**
     * Probes the four slots and describes the one that came closest -- most
     * matched cells, lowest slot on a tie. Unlike {@link #find} every slot is
     * scanned in full.
     *
     * @return the closest slot's report
     */
    public static Report diagnose(BlockPos controller, Probe probe) {
        Report best = null;
        for (int slot = 0; slot < 4; slot++) {
            BlockPos origin = CellAssemblerGeometry.origin(controller, slot);
            // A one-element array serves as an out parameter for the count.
            int[] matched = new int[1];
            List<Integer> mismatches = new ArrayList<>();
            int first = mismatch(origin, slot, probe, false, matched, mismatches);
            // Strictly greater, so on a tie the earlier, lower slot stays.
            if (best == null || matched[0] > best.matched()) {
                // Complete champion: nothing to report, so wanted/seen stay
                // null and complete() carries the news.
                CellAssemblerGeometry.Part wanted = (first < 0) ? null : CellAssemblerGeometry.wanted(first, slot);
                // Probes the world a second time, since mismatch keeps only indices.
                Seen seen = (first < 0) ? null : probe.at(CellAssemblerGeometry.at(origin, first));
                // Copied, so the report does not share the working list.
                best = new Report(origin, slot, matched[0], first, wanted, seen, List.copyOf(mismatches));
            }
        }
        return best;
    }

    /**
     * Scans one slot in bottom-up order. Without {@code matched} it stops at
     * the first wrong cell; every non-air cell must read {@code formed} as
     * given; {@code matched} forces the full scan for the count;
     * {@code collect} receives every miss. Returns the first mismatch index,
     * or -1 on a full hit.
     */
    private static int mismatch(BlockPos origin, int slot, Probe probe, boolean formed, int[] matched, List<Integer> collect) {
        // first only records the earliest miss in bottom-up order, not the lowest index.
        int first = -1;
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int index : CellAssemblerGeometry.bottomUpOrder()) {
            cursor.set(origin.getX() + CellAssemblerGeometry.x(index), origin.getY() + CellAssemblerGeometry.y(index), origin.getZ() + CellAssemblerGeometry.z(index));
            Seen seen = probe.at(cursor);
            CellAssemblerGeometry.Part wanted = CellAssemblerGeometry.wanted(index, slot);
            // Air cells ignore formed, since air is never claimed.
            boolean ok = seen.part() == wanted && (wanted == CellAssemblerGeometry.Part.AIR || seen.formed() == formed);
            if (ok) {
                count++;
            } else {
                if (collect != null) {
                    collect.add(index);
                }
                if (first < 0) {
                    first = index;
                    if (matched == null) {
                        return first; // no count wanted: everything past here is unneeded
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
