package com.ralvivio.v1.industry.transfer;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** FluidStorage face and a filtered fluid move. */
public final class FluidMover {
    private FluidMover() {}

    public static StorageFace<FluidVariant> face(BlockPos pos, Direction side) {
        return new StorageFace<>(FluidStorage.SIDED, pos, side);
    }

    /**
     * Moves up to {@code maxDroplets} of fluids passing {@code filter}, view by view, each with the
     * same full-fit-or-nothing probing as {@link ItemMover}.
     */
    public static long move(Storage<FluidVariant> from, Storage<FluidVariant> to, Predicate<FluidVariant> filter,
                            long maxDroplets, TransactionContext tx) {
        // Without extraction on the source or insertion on the target nothing can move, so no
        // views are walked.
        if (maxDroplets <= 0L || !from.supportsExtraction() || !to.supportsInsertion()) return 0L;
        long moved = 0L;
        for (var view : from.nonEmptyViews()) {
            if (moved >= maxDroplets) break;
            FluidVariant res = view.getResource();
            if (res.isBlank() || !filter.test(res)) continue;
            // Each view gets only the remaining budget in its own nested transactions. A view that
            // fails adds 0 and leaves earlier moves in place.
            moved += ExactMove.moveFromView(view, to, res, maxDroplets - moved, tx);
        }
        return moved;
    }

    /** Whether the storage holds any fluid passing the filter. */
    public static boolean hasAny(Storage<FluidVariant> from, Predicate<FluidVariant> filter) {
        for (var view : from.nonEmptyViews()) {
            // Blank resources never count as holding fluid.
            if (!view.getResource().isBlank() && filter.test(view.getResource())) return true;
        }
        return false;
    }
}
