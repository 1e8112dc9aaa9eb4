package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.garden.SuikinkutsuRule;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Suikinkutsu (水琴窟) — the water harp. Each animate tick reports the block
 * through the {@link #sighted} hook; {@link #watered} tells whether water is
 * close enough to feed it.
 */
public class SuikinkutsuBlock extends Block {
    /**
     * The hook is static, so one receiver serves every suikinkutsu. The default does nothing until
     * onSighted sets one.
     */
    private static BiConsumer<Level, BlockPos> sighted = (level, pos) -> {};

    public SuikinkutsuBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Sets the sighting hook, replacing any previous one. */
    public static void onSighted(BiConsumer<Level, BlockPos> receiver) {
        // Only the last receiver set is kept, and earlier ones are dropped.
        sighted = receiver;
    }

    /** A low 4px full-width slab. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 4, 16);

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The game calls animateTick on the client for blocks near the player, so the hook reports
        // blocks that are nearby and being rendered.
        sighted.accept(level, pos);
    }

    private static final int WATER_RANGE = 2;

    /** True when a filled tsukubai basin or water lies within reach (as decided by
     *  {@link SuikinkutsuRule#inReach}), from this level up to two blocks above. */
    public static boolean watered(LevelReader level, BlockPos pos) {
        // This overload allocates a new cursor on each call. Callers that scan often should pass
        // their own.
        return watered(level, pos, new BlockPos.MutableBlockPos());
    }

    /** Same check, reusing the given cursor instead of allocating one. */
    public static boolean watered(LevelReader level, BlockPos pos, BlockPos.MutableBlockPos cursor) {
        // The scan covers y 0 to +2 and a 5x5 area at each level, 75 cells in total, with
        // SuikinkutsuRule.inReach narrowing that further.
        for (int dy = 0; dy <= WATER_RANGE; dy++) {
            for (int dx = -WATER_RANGE; dx <= WATER_RANGE; dx++) {
                for (int dz = -WATER_RANGE; dz <= WATER_RANGE; dz++) {
                    if (!SuikinkutsuRule.inReach(dx, dy, dz)) {
                        continue;
                    }
                    cursor.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    BlockState state = level.getBlockState(cursor);
                    // A filled basin counts as a water source even though it has no water fluid
                    // state.
                    if (state.getBlock() instanceof TsukubaiBasinBlock
                            && state.getValue(TsukubaiBasinBlock.FILLED)) {
                        return true;
                    }
                    // Any fluid in the water tag counts here, including flowing water.
                    if (level.getFluidState(cursor).is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
