/*
 * Defines a two-high scroll hung on a wall, whose state holds a facing, a season from 0 to 3 and a
 * nageshi flag. On placement it reads the season from the level's overworld clock and checks for a
 * nageshi at the position above the clicked one, which is where the upper half goes. Both halves
 * depend on wall support at the upper half's position: the lower half checks pos.above(), and the
 * upper half also needs its own lower half directly below it. Changes on the wall side can remove
 * the block or refresh the upper half's nageshi flag. followPartner copies the season and nageshi
 * flag across, and random ticks keep the season current.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.WashitsuCalendar;
import com.ralvivio.v1.washitsu.placement.TwoHighBlock;
import com.ralvivio.v1.washitsu.placement.WallHanging;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A two-block hanging scroll on a wall. Its {@code SEASON} follows
 * {@link WashitsuCalendar#season}: set at placement and refreshed on random
 * ticks. It also records whether it hangs on a nageshi.
 */
public class KakejikuScrollBlock extends TwoHighBlock {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Four seasons, stored as 0 to 3, which is the range randomTick and placement write into.
     */
    public static final IntegerProperty SEASON = IntegerProperty.create("season", 0, 3);

    /**
     * A plate 14 wide and 2 deep, set against the z 14 to 16 side for the base orientation and
     * rotated per facing, so it sits flat against the wall.
     */
    private static final Map<Direction, VoxelShape> SHAPES =
            Shapes.rotateHorizontal(Block.box(1.0, 0.0, 14.0, 15.0, 16.0, 16.0));

    public KakejikuScrollBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(FACING, Direction.NORTH)
                .setValue(SEASON, 0)
                .setValue(WallHanging.NAGESHI, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties, including HALF, are added first; the constructor's setValue
        // calls need all four properties registered.
        builder.add(FACING, SEASON, WallHanging.NAGESHI);
    }

    /** The current season from the level's overworld clock ({@link WashitsuCalendar#season}). */
    public static int season(Level level) {
        // The overworld clock time is read from the given level and passed to
        // WashitsuCalendar.season, which sets the 0 to 3 value.
        return WashitsuCalendar.season(level.getOverworldClockTime());
    }

    /** The clicked face when it is horizontal, otherwise facing the player. */
    static Direction facingFor(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // If a wall's side is clicked, the scroll takes that face. If the top or bottom of a block
        // is clicked, it faces the player instead: a player looking east gets a scroll facing
        // west.
        return face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite();
    }

    @Override
    protected @Nullable BlockState placementState(BlockPlaceContext context) {
        Direction facing = facingFor(context);
        // The nageshi check uses clickedPos.above(), the upper half's spot, matching the position
        // updateShape later re-checks for the upper half.
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(SEASON, season(context.getLevel()))
                .setValue(WallHanging.NAGESHI,
                        WallHanging.onNageshi(context.getLevel(), context.getClickedPos().above(), facing));
    }

    // --- Anchoring: both halves hang from the wall at the upper half ---

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The lower half has no wall check of its own; it survives only if the wall supports the
        // spot above it.
        if (isLower(state)) {
            return WallHanging.supports(level, pos.above(), facing);
        }
        BlockState below = level.getBlockState(pos.below());
        // The upper half fails without a lower half of this block below it, so a lone upper half
        // cannot stay.
        return below.is(this) && isLower(below) && WallHanging.supports(level, pos, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        Direction facing = state.getValue(FACING);
        // Only a change on the side behind the scroll (opposite its facing) triggers the survival
        // and nageshi checks here.
        if (direction == facing.getOpposite()) {
            if (!state.canSurvive(level, pos)) {
                // Losing support turns this half to air right away.
                return Blocks.AIR.defaultBlockState();
            }
            if (!isLower(state)) {
                // Only the upper half recomputes NAGESHI here; the lower half gets its value
                // through followPartner.
                return state.setValue(WallHanging.NAGESHI, WallHanging.onNageshi(level, pos, facing));
            }
        }
        // Changes from every other direction, and a surviving lower half, fall through to the
        // parent.
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    protected BlockState followPartner(BlockState state, BlockState partner) {
        // Season and nageshi flag are copied together, so a half following its partner matches it
        // in both.
        return state
                .setValue(SEASON, partner.getValue(SEASON))
                .setValue(WallHanging.NAGESHI, partner.getValue(WallHanging.NAGESHI));
    }

    /** Brings the stored season up to date with {@link WashitsuCalendar#season}. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int season = season(level);
        // The state is written only when the season has changed, which avoids an update and client
        // sync on most ticks.
        if (state.getValue(SEASON) != season) {
            level.setBlock(pos, state.setValue(SEASON, season), Block.UPDATE_ALL);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only an outline shape is defined here, looked up by facing.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a rotation relative to the facing, so only FACING changes; season and
        // nageshi stay as they are.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
