package com.ralvivio.v1.industry.heavy.stellar;

import com.ralvivio.v1.industry.heavy.HeavyMachineBlock;
import com.ralvivio.v1.industry.heavy.Utilities;
import com.ralvivio.v1.industry.heavy.Utility;
import com.ralvivio.v1.industry.heavy.UtilityProvider;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Where a sun looks for utilities.
 *
 * <p>
 * Only a fixed list of cells outside the ports and slots is checked. Relevance is decided from the block's state;
 * only blocks that provide a still-missing utility get a block entity lookup, and a full answer stops the scan.
 */
public final class StellarUtilities {

    /** The utilities a sun uses. */
    public static final int WANTED = Utility.VACUUM.bit() | Utility.COOLANT.bit();

    private StellarUtilities() {
    }

    private static final int[] CELLS = buildCells();

    // x, y, z offsets from the origin of the cell in front of each port and each controller slot
    private static int[] buildCells() {
        // Three ints (x, y, z) per cell: one cell per port and one per controller slot.
        int[] out = new int[(StellarGeometry.PORTS.size() + 4) * 3];
        int i = 0;
        for (StellarGeometry.Port p : StellarGeometry.PORTS) {
            out[i++] = p.x() + p.side().getStepX();
            out[i++] = p.y() + p.side().getStepY();
            out[i++] = p.z() + p.side().getStepZ();
        }
        for (int s = 0; s < 4; s++) {
            out[i++] = StellarGeometry.slotX(s) + StellarGeometry.slotDirection(s).getStepX();
            // Every controller slot sits at y = 13 above the origin; only x and z vary by slot.
            out[i++] = 13 + StellarGeometry.slotDirection(s).getStepY();
            out[i++] = StellarGeometry.slotZ(s) + StellarGeometry.slotDirection(s).getStepZ();
        }
        return out;
    }

    /** Number of cells a scan looks at. */
    public static int cells() {
        return CELLS.length / 3;
    }

    /**
     * Leases the wanted utilities from providers next to the star and returns the bits of those that were leased.
     */
    public static int scan(ServerLevel level, BlockPos origin, BlockPos controller, long time,
                           BlockPos.MutableBlockPos at, BlockPos.MutableBlockPos base) {
        int found = 0;
        // The controller position packed as a long identifies this star to the providers it leases
        // from.
        long id = controller.asLong();
        for (int c = 0; c < CELLS.length; c += 3) {
            at.set(origin.getX() + CELLS[c], origin.getY() + CELLS[c + 1], origin.getZ() + CELLS[c + 2]);
            if (!level.isLoaded(at)) continue;
            BlockState state = level.getBlockState(at);
            if (!(state.getBlock() instanceof HeavyMachineBlock machine)) continue;
            // skip machines that provide nothing still missing before touching their block entity
            int provides = machine.spec().provides();
            // Only providers adding a wanted bit not yet found get their block entity read, so a
            // second coolant source is skipped without a lookup.
            if ((provides & WANTED & ~found) == 0) continue;
            int offset = state.getValue(machine.partProperty());
            // A multi-block machine keeps its block entity at its base, found from the layout,
            // facing and part offset.
            Utilities.baseOf(base, machine.spec().layout(), state.getValue(PartMachineBlock.FACING), offset,
                    at.getX(), at.getY(), at.getZ());
            if (!level.isLoaded(base)
                    || !(level.getBlockEntity(base) instanceof UtilityProvider provider)) {
                continue;
            }
            // A refused lease leaves the bit unset, so a later cell may still supply it.
            if (!provider.lease(id, time)) continue;
            found |= provider.provides().bit();
            if ((found & WANTED) == WANTED) {
                break;
            }
        }
        return found;
    }

}
