package com.ralvivio.v1.washitsu.furnishing;

import com.ralvivio.v1.washitsu.garden.LampSwitch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Whether a lit heat source sits below or beside a position.
 *
 * <p>"Lit" is the heat source block's own {@link LampSwitch#LIT} flag.
 * Lookups reuse a per-thread scratch cursor instead of allocating positions.
 */
public final class HeatSource {
    /**
     * Only the four horizontal sides are checked, so a source above or diagonal never counts as
     * beside.
     */
    private static final Direction[] SIDES = {
        Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    /**
     * One cursor per thread, reused by every lookup; a caller must not hold the returned position
     * across another call on the same thread.
     */
    private static final ThreadLocal<BlockPos.MutableBlockPos> CURSOR =
        ThreadLocal.withInitial(BlockPos.MutableBlockPos::new);

    private HeatSource() {}

    public static boolean isLit(BlockState state) {
        // All three tests are needed: a tagged block without the LIT property would otherwise
        // throw on getValue.
        return state.is(FurnishingTags.HEAT_SOURCES)
            && state.hasProperty((Property) LampSwitch.LIT)
            && (Boolean) state.getValue((Property) LampSwitch.LIT);
    }

    /** Whether the block directly below is a lit heat source. */
    public static boolean warmsBelow(LevelReader level, BlockPos pos) {
        return isLit(level.getBlockState(
            CURSOR.get().set(pos).move(Direction.DOWN, 1)));
    }

    /** Whether any horizontal neighbour is a lit heat source. */
    public static boolean warmsBeside(LevelReader level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = CURSOR.get();
        for (Direction side : SIDES) {
            // The cursor is reset from pos on every side, because move changes it in place.
            if (isLit(level.getBlockState(cursor.set(pos).move(side, 1)))) {
                return true;
            }
        }
        return false;
    }
}
