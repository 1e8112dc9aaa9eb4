package com.ralvivio.v1.industry.heavy.sunv2;

import com.ralvivio.v1.industry.heavy.HeavyMachineBlock;
import com.ralvivio.v1.industry.heavy.Utilities;
import com.ralvivio.v1.industry.heavy.Utility;
import com.ralvivio.v1.industry.heavy.UtilityProvider;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the utility machines a sun V2 draws on: those beside its ports and beside its controller slots.
 */
public final class SunV2Utilities {

    /**
     * Only these two utility bits are sought; providers offering anything else are ignored.
     */
    public static final int WANTED = Utility.VACUUM.bit() | Utility.COOLANT.bit();

    private SunV2Utilities() {}

    /** Every cell worth asking, as x, y, z offsets from the shell's origin. */
    private static final int[] CELLS = buildCells();

    private static int[] buildCells() {
        // Three ints per cell: one per port, plus one for each of the four controller slots.
        int[] out = new int[(SunV2Geometry.PORTS.size() + 4) * 3];
        int n = 0;
        // The cell in front of each port.
        for (SunV2Geometry.Port port : SunV2Geometry.PORTS) {
            out[n++] = port.x() + port.side().getStepX();
            out[n++] = port.y() + port.side().getStepY();
            out[n++] = port.z() + port.side().getStepZ();
        }
        // The cell beside each controller slot, at height 13.
        for (int slot = 0; slot < 4; slot++) {
            out[n++] = SunV2Geometry.slotX(slot) + SunV2Geometry.slotDirection(slot).getStepX();
            out[n++] = 13 + SunV2Geometry.slotDirection(slot).getStepY();
            out[n++] = SunV2Geometry.slotZ(slot) + SunV2Geometry.slotDirection(slot).getStepZ();
        }
        return out;
    }

    public static int cells() {
        return CELLS.length / 3;
    }

    /**
     * Leases from nearby providers and returns the utility bits found. A machine offering only bits already
     * found is skipped, and the scan stops once every wanted bit is found.
     */
    public static int scan(ServerLevel level, BlockPos origin, BlockPos controller, long now,
            BlockPos.MutableBlockPos cell, BlockPos.MutableBlockPos base) {
        int found = 0;
        long key = controller.asLong();
        for (int i = 0; i < CELLS.length; i += 3) {
            cell.set(origin.getX() + CELLS[i], origin.getY() + CELLS[i + 1], origin.getZ() + CELLS[i + 2]);
            if (!level.isLoaded(cell)) {
                continue;
            }
            BlockState state = level.getBlockState(cell);
            if (!(state.getBlock() instanceof HeavyMachineBlock block)) {
                continue;
            }
            int provides = block.spec().provides();
            // Skips machines that add no wanted bit not already found, so no lease is taken
            // needlessly.
            if ((provides & WANTED & ~found) == 0) {
                continue;
            }
            int part = state.getValue(block.partProperty());
            // The cell may be any part of a multi-block machine; base is set to the position
            // holding its block entity.
            Utilities.baseOf(base, block.spec().layout(),
                    state.getValue(PartMachineBlock.FACING), part, cell.getX(), cell.getY(), cell.getZ());
            if (level.isLoaded(base) && level.getBlockEntity(base) instanceof UtilityProvider provider
                    && provider.lease(key, now)) {
                found |= provider.provides().bit();
                // Stops early once both wanted bits are held, so later providers are not leased.
                if ((found & WANTED) == WANTED) {
                    return found;
                }
            }
        }
        return found;
    }
}
