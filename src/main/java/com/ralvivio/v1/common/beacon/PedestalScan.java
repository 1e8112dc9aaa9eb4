package com.ralvivio.v1.common.beacon;

import net.minecraft.core.BlockPos;

/**
 * Counts the base blocks of a beacon pedestal. A cell whose state is unknown
 * stops the scan and leaves the result incomplete.
 */
public final class PedestalScan {
    /** Reads one pedestal cell. */
    @FunctionalInterface
    public interface Reader {
        Cell read(BlockPos pos);
    }

    /** What one pedestal cell holds. */
    public enum Cell {
        COUNTED,
        NOT_COUNTED,
        UNKNOWN
    }

    /**
     * @param counted  base blocks counted before the scan ended
     * @param complete whether every cell could be read
     */
    public record Result(int counted, boolean complete) {
        /** Every pedestal cell was read and all 328 are base blocks. */
        public boolean active() {
            // An incomplete scan is never active, even if its partial count happens to reach 328.
            return complete && counted == 328;
        }
    }

    private PedestalScan() {}

    public static Result scan(BlockPos bottomCentre, Reader reader) {
        int counted = 0;
        for (BlockPos pos : BeaconGeometry.pedestal(bottomCentre)) {
            switch (reader.read(pos)) {
                case COUNTED:
                    counted++;
                    continue;
                case UNKNOWN:
                    // Stops at the first unknown cell, so counted is only the cells read before
                    // it, in pedestal order.
                    return new Result(counted, false);
                default:
                    continue;
            }
        }
        return new Result(counted, true);
    }
}
