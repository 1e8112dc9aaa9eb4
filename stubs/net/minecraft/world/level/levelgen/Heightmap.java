/** Stand-in for Minecraft's Heightmap (not the real class): which blocks count for a column's height. */
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Heightmap kinds.
 */
public final class Heightmap {
    private Heightmap() {
    }

    /** A heightmap kind and the blocks it counts. */
    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty())
                && !(s.getBlock() instanceof LeavesBlock)),
        OCEAN_FLOOR(BlockState::blocksMotion);

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
