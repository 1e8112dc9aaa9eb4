package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Finds the utility providers placed against a machine's outer face. */
public final class UtilityScan {

    private UtilityScan() {
    }

    /** Walks the whole face once, leasing every demanded provider in one
     * pass, and stops early once everything wanted is found.
     *
     * @return the utilities found, as a mask. */
    public static int scan(ServerLevel level, PartLayout layout, BlockPos base, Direction facing, int wanted, long now, BlockPos.MutableBlockPos scratch) {
        int found = 0;
        // The loops span the box plus one cell on every side, and onFace filters that down to face
        // cells only.
        for (int level0 = -1; level0 <= layout.height(); level0++) {
            for (int front = layout.frontMin() - 1; front <= layout.frontMax() + 1; front++) {
                for (int side = layout.sideMin() - 1; side <= layout.sideMax() + 1; side++) {
                    if (!Utilities.onFace(layout, side, front, level0)) {
                        continue;
                    }
                    Utilities.at(scratch, base, facing, side, front, level0);
                    // Unloaded cells are skipped rather than loaded, so a provider in an unloaded
                    // chunk counts as absent.
                    if (!level.isLoaded(scratch)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(scratch);
                    // A block is skipped when it provides nothing that is both wanted and not
                    // already found, so each utility is leased from at most one provider per scan.
                    if (!(state.getBlock() instanceof HeavyMachineBlock spec) || (spec.spec().provides() & wanted & ~found) == 0) {
                        continue;
                    }

                    // The provider's block entity lives at its own controller
                    // cell, so resolve that from the part's position.
                    Utilities.baseOf(scratch, spec.spec().layout(), state.getValue(PartMachineBlock.FACING), state.getValue(spec.partProperty()).intValue(), scratch.getX(), scratch.getY(), scratch.getZ());
                    if (!level.isLoaded(scratch)
                            || !(level.getBlockEntity(scratch) instanceof UtilityProvider provider)
                            || !provider.lease(base.asLong(), now)) {
                        continue;
                    }
                    found |= provider.provides().bit();
                    if (found == wanted) {
                        return found;
                    }
                }
            }
        }
        return found;
    }
}
