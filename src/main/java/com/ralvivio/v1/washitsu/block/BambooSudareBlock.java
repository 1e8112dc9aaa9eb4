/*
 * Models a hanging bamboo blind whose vertically stacked blocks with the same facing form one
 * column of at most three, all meant to share one LEVEL. top() climbs from any bay to the column's
 * top and column() walks down from there. roll() uses both to move every bay to the next level at
 * once. Placement copies facing and level from the bay above, and setPlacedBy links the new block
 * entity to the one above. Support lets lower bays hang from the column, and the block draws
 * nothing from a model.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.hanging.BambooSudareBlockEntity;
import com.ralvivio.v1.washitsu.hanging.SudareRoll;
import com.ralvivio.v1.washitsu.placement.HangingBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The bamboo blind (簾): hangs as a column of up to three bays on one facing, all sharing one
 * roll level (starting at 0). Right-click rolls the whole column; the blind is drawn by its
 * block entity. Placement and support in {@link HangingBlock}.
 */
public class BambooSudareBlock extends HangingBlock implements EntityBlock {
    /**
     * Roll level from 0 to 2, stored per block. roll() keeps every bay of a column equal, and
     * SudareRoll gives both the next level and the cover for a level.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 2);

    /**
     * The same map is returned whatever the roll level, so the outline does not follow LEVEL.
     */
    private static final Map<Direction, VoxelShape> SHAPES = panel(0);

    public BambooSudareBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks default to north and level 0; placementState replaces these when a player
        // places one.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // LEVEL is added on top of the parent's properties; without it the setValue(LEVEL, ...)
        // calls in this class would throw.
        builder.add(LEVEL);
    }

    @Override
    protected Map<Direction, VoxelShape> shapes() {
        return SHAPES;
    }

    // ----------------------------------------------------------------- the column

    private boolean ofColumn(BlockState state, Direction facing) {
        // A cell counts as part of the column only if it is this same block hanging on the same
        // facing, so a sudare turned another way ends the column.
        return state.is(this) && state.getValue(FACING) == facing;
    }

    /** Top of the column (up to three bays) a sudare belongs to on this facing. */
    public BlockPos top(BlockGetter level, BlockPos pos, Direction facing) {
        BlockPos cursor = pos;
        // Climbs at most two steps, since i runs from 1 and stops before 3. From the bottom of a
        // three-bay column it reaches the top; from a taller stack it stops two above pos.
        for (int i = 1; i < 3 && ofColumn(level.getBlockState(cursor.above()), facing); i++) {
            cursor = cursor.above();
        }
        return cursor;
    }

    /** The cells the sudare at {@code top} occupies on this facing, top first. */
    public List<BlockPos> column(BlockGetter level, BlockPos top, Direction facing) {
        List<BlockPos> cells = new ArrayList<>(3);
        BlockPos cursor = top;
        // Collects at most three cells, stopping at the first one that is not a same-facing
        // sudare. If top itself is not one, the list is empty.
        while (cells.size() < 3 && ofColumn(level.getBlockState(cursor), facing)) {
            cells.add(cursor);
            cursor = cursor.below();
        }
        return cells;
    }

    // ------------------------------------------------------------------- support

    @Override
    protected boolean supported(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // a lower bay hangs from the sudare above it as long as the column stays within three
        // bays; a top bay needs the regular hanging support
        int above = 0;
        BlockPos cursor = pos.above();
        // Counts same-facing sudare stacked directly above, capped at three. Example: with two
        // above, above = 2 and this bay is supported as the third; with three above it would be a
        // fourth bay and is unsupported.
        while (above < 3 && ofColumn(level.getBlockState(cursor), facing)) {
            above++;
            cursor = cursor.above();
        }
        if (above > 0) return above < 3;
        return super.supported(state, level, pos);
    }

    @Override
    protected Direction facingFor(BlockPlaceContext context) {
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        // A sudare placed under another copies that one's facing so it can join the column;
        // otherwise the parent chooses. Only the block is checked here, not its facing.
        return above.is(this) ? above.getValue(FACING) : super.facingFor(context);
    }

    @Override
    protected BlockState placementState(BlockPlaceContext context, Direction facing) {
        BlockState state = super.placementState(context, facing);
        // a sudare hung below another takes on its roll level, uniform for the column
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        return ofColumn(above, facing) ? state.setValue(LEVEL, above.getValue(LEVEL)) : state;
    }

    // ------------------------------------------------------------------ the roll

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The new bay's block entity follows the one directly above only when both are same-facing
        // sudare entities; a top bay stays unlinked.
        if (level.getBlockEntity(pos) instanceof BambooSudareBlockEntity added
                && ofColumn(level.getBlockState(pos.above()), state.getValue(FACING))
                && level.getBlockEntity(pos.above()) instanceof BambooSudareBlockEntity column) {
            added.follow(column);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any held item passes; an empty hand goes on to useWithoutItem, so only a bare hand rolls
        // the blind.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server changes the column and returns SUCCESS_SERVER; the client just reports
        // SUCCESS.
        if (level instanceof ServerLevel serverLevel) {
            roll(serverLevel, pos, state, player);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * One roll per column: every segment advances to the same next level together, each
     * restarting its animation from the cover it currently shows.
     */
    public void roll(ServerLevel level, BlockPos pos, BlockState state, @Nullable Entity who) {
        Direction facing = state.getValue(FACING);
        // The next level is taken once from the clicked bay and written to every bay, so a column
        // that was out of step ends up uniform.
        int next = SudareRoll.next(state.getValue(LEVEL));
        // One timestamp for all bays so their animations restart together.
        long now = level.getGameTime();
        for (BlockPos cell : column(level, top(level, pos, facing), facing)) {
            BlockState cellState = level.getBlockState(cell);
            // Reads the cover shown before the state changes: from the block entity's animation at
            // this tick if it exists, otherwise the static cover for the old level.
            float from = level.getBlockEntity(cell) instanceof BambooSudareBlockEntity be
                    ? be.coverAt(cellState.getValue(LEVEL), now, 0f)
                    : SudareRoll.cover(cellState.getValue(LEVEL));
            level.setBlock(cell, cellState.setValue(LEVEL, next), Block.UPDATE_ALL);
            // The block entity is fetched again after setBlock and given the start tick and the
            // starting cover, so the animation continues from what was shown instead of jumping.
            if (level.getBlockEntity(cell) instanceof BambooSudareBlockEntity be) be.rolled(now, from);
        }
        // The sound plays once at the clicked bay, not per cell. Pitch is 1.08 when the new level
        // is 2 and 0.96 otherwise.
        level.playSound(null, pos, OukaSounds.SUDARE_ROLL, SoundSource.BLOCKS, 0.8F, next == 2 ? 1.08F : 0.96F);
        level.gameEvent(who, GameEvent.BLOCK_CHANGE, pos);
    }

    // --------------------------------------------------------------------- glue

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BambooSudareBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No model is drawn for this block, so any visible blind comes only from its block entity.
        return RenderShape.INVISIBLE;
    }
}
