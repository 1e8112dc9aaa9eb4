package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.sliding.FusumaRun;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/**
 * Fusuma screen, a {@link SlidingPanelBlock} whose lower blocks carry a
 * {@code panel} index. The index continues from the neighbouring panel on the
 * previous side of the run (see {@link FusumaRun}), so adjacent panels number
 * themselves in sequence.
 */
public class FusumaScreenBlock extends SlidingPanelBlock {

    /** Index of the panel within its run, 0..3. */
    public static final IntegerProperty PANEL = IntegerProperty.create("panel", 0, 3);

    public FusumaScreenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A fresh panel starts at index 0; placement and neighbour updates renumber it from the
        // previous side of the run.
        registerDefaultState(defaultBlockState().setValue(PANEL, 0));
    }

    @Override
    protected BlockEntityType<SlidingPanelBlockEntity> blockEntityType() {
        return OukaBlockEntities.FUSUMA_SCREEN;
    }

    @Override
    protected SoundEvent openSound() {
        return OukaSounds.DOOR_FUSUMA_SLIDE;
    }

    @Override
    protected SoundEvent closeSound() {
        return OukaSounds.DOOR_FUSUMA_CLOSE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties must go in first so PANEL joins FACING and the rest in one state
        // definition.
        builder.add(PANEL);
    }

    /**
     * Panel index following the previous neighbour, or 0 when that neighbour is
     * not a fusuma panel of the same row.
     */
    private int panelAfter(BlockState previous, Direction facing) {
        // The index only continues when the previous block is this same block and belongs to the
        // same row; a different block, or another fusuma of another row, restarts the count at 0.
        return previous.is(this) && isPanelOfRow(previous, facing)
                ? FusumaRun.after(previous.getValue(PANEL))
                : 0;
    }

    /**
     * A placed panel takes its index from the block on the previous side of the
     * run (see {@link #panelAfter}).
     */
    @Override
    protected @Nullable BlockState placementState(BlockPlaceContext context) {
        BlockState state = super.placementState(context);
        // A null from the parent means placement is refused, so no index is worked out.
        if (state == null) return null;
        Direction facing = state.getValue(FACING);
        // Only the block one step toward the previous side of the run is read, so the index
        // follows placement order along the run.
        BlockState previous = context.getLevel().getBlockState(context.getClickedPos().relative(FusumaRun.previous(facing)));
        return state.setValue(PANEL, panelAfter(previous, facing));
    }

    /**
     * Renumbers a lower panel whenever its neighbour on the previous side of the
     * run changes.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        BlockState updated = super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
        // Only lower blocks carry a meaningful index; upper halves and states that have stopped
        // being this block pass through unchanged.
        if (!updated.is(this) || !isLower(updated)) return updated;
        Direction facing = updated.getValue(FACING);
        // Updates from any other side leave the index alone, so a change only ripples forward one
        // neighbour at a time.
        if (direction != FusumaRun.previous(facing)) return updated;
        // Only the previous neighbour decides this panel's index.
        return updated.setValue(PANEL, panelAfter(neighbourState, facing));
    }
}
