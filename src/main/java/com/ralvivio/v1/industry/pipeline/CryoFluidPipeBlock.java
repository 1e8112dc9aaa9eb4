/*
 * Pipe block whose six boolean state values record which faces are joined to a neighbour.
 * Placement sets all six from the surroundings, and each neighbour update recomputes only the face
 * it came from, using connects. mask packs the six values into a 0 to 63 index that selects the
 * precomputed shape. Placing a changed state and removing the block both report to PipeNetworks on
 * the server. The carried fluid itself lives in CryoFluidPipeBlockEntity.
 */
package com.ralvivio.v1.industry.pipeline;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A cryo pipe: six connection booleans in the block state, with the shape for each of the 64 combinations
 * built once up front. A pipe connects to pipes, pumps and blocks that expose fluid storage on the facing side.
 */
public class CryoFluidPipeBlock extends BaseEntityBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;

    /**
     * EnumMap iterates in Direction order, so CONNECTIONS.values() has a fixed order.
     */
    public static final Map<Direction, BooleanProperty> CONNECTIONS = new EnumMap<>(Map.of(
            Direction.NORTH, NORTH,
            Direction.SOUTH, SOUTH,
            Direction.WEST, WEST,
            Direction.EAST, EAST,
            Direction.UP, UP,
            Direction.DOWN, DOWN));

    // A centre cube plus, per connected face, a stem out to the face and a wider collar plate on it.
    static final VoxelShape CORE = Block.box(5.0D, 5.0D, 5.0D, 11.0D, 11.0D, 11.0D);
    /**
     * Each arm is a stem from depth 1 to 5 into the block, plus a collar one pixel thick on the
     * face that is two pixels wider per axis, from 4 to 12.
     */
    static final Map<Direction, VoxelShape> ARMS = new EnumMap<>(Direction.class);

    static {
        ARMS.put(Direction.NORTH, Shapes.or(Block.box(5, 5, 1, 11, 11, 5), Block.box(4, 4, 0, 12, 12, 1)));
        ARMS.put(Direction.SOUTH, Shapes.or(Block.box(5, 5, 11, 11, 11, 15), Block.box(4, 4, 15, 12, 12, 16)));
        ARMS.put(Direction.WEST, Shapes.or(Block.box(1, 5, 5, 5, 11, 11), Block.box(0, 4, 4, 1, 12, 12)));
        ARMS.put(Direction.EAST, Shapes.or(Block.box(11, 5, 5, 15, 11, 11), Block.box(15, 4, 4, 16, 12, 12)));
        ARMS.put(Direction.DOWN, Shapes.or(Block.box(5, 1, 5, 11, 5, 11), Block.box(4, 0, 4, 12, 1, 12)));
        ARMS.put(Direction.UP, Shapes.or(Block.box(5, 11, 5, 11, 15, 11), Block.box(4, 15, 4, 12, 16, 12)));
    }

    /**
     * Indexed by the same bit layout that mask produces.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];

    static {
        // Static blocks run in text order, so ARMS is already filled here. Bit get3DDataValue of a
        // direction is set when that arm is present; DOWN is bit 0, UP bit 1, NORTH bit 2, SOUTH
        // bit 3, WEST bit 4 and EAST bit 5. Example: mask 4 is the core plus the north arm.
        for (int mask = 0; mask < 64; mask++) {
            VoxelShape shape = CORE;
            for (final Direction direction : Direction.values()) {
                if ((mask & 1 << direction.get3DDataValue()) != 0) {
                    shape = Shapes.or(shape, ARMS.get(direction));
                }
            }
            SHAPES[mask] = shape;
        }
    }

    public CryoFluidPipeBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Every connection starts out false, so a freshly built state shows only the core.
        BlockState state = this.stateDefinition.any();
        for (final BooleanProperty property : CONNECTIONS.values()) {
            state = state.setValue(property, false);
        }
        this.registerDefaultState(state);
    }

    @Override
    public MapCodec<CryoFluidPipeBlock> codec() {
        return simpleCodec(CryoFluidPipeBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST, UP, DOWN);
    }

    /** Whether this pipe is connected towards {@code side}. */
    public static boolean opens(final BlockState state, final Direction side) {
        return state.getValue(CONNECTIONS.get(side));
    }

    /** A pipe connects to another pipe, to a pump, or to a fluid-facing machine - nothing else. */
    static boolean connects(final LevelReader level, final BlockPos pos, final Direction side) {
        final BlockPos other = pos.relative(side);
        // An unloaded neighbour counts as unconnected, so the check does not load its chunk.
        if (level instanceof Level world && !world.isLoaded(other)) {
            return false;
        }
        final BlockState state = level.getBlockState(other);
        if (state.getBlock() instanceof CryoFluidPipeBlock || state.getBlock() instanceof CryoFluidPumpBlock) {
            return true;
        }
        // A fluid-storage lookup needs a full Level; any other LevelReader never connects to plain
        // machines. The lookup asks the neighbour about the face that points back at this pipe.
        return level instanceof Level world
                && FluidStorage.SIDED.find(world, other, side.getOpposite()) != null;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        BlockState state = this.defaultBlockState();
        for (final Direction direction : Direction.values()) {
            state = state.setValue(
                    CONNECTIONS.get(direction), connects(context.getLevel(), context.getClickedPos(), direction));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(
            final BlockState state,
            final LevelReader level,
            final ScheduledTickAccess ticks,
            final BlockPos pos,
            final Direction direction,
            final BlockPos neighborPos,
            final BlockState neighborState,
            final RandomSource random) {
        // Only the face that saw the update is recomputed; the other five keep their values.
        return state.setValue(CONNECTIONS.get(direction), connects(level, pos, direction));
    }

    @Override
    protected void onPlace(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final BlockState oldState,
            final boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only on the server, and only when the new state differs from the old one.
        if (level instanceof ServerLevel && !state.equals(oldState)) {
            PipeNetworks.changed((ServerLevel) level);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(
            final BlockState state, final ServerLevel level, final BlockPos pos, final boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Removal always reports to the network, whatever the state was.
        PipeNetworks.changed(level);
    }

    public static int mask(final BlockState state) {
        int mask = 0;
        for (final Direction direction : Direction.values()) {
            if (state.getValue(CONNECTIONS.get(direction))) {
                // Sets bit get3DDataValue for each open face; for example, UP and EAST open gives
                // 2 + 32 = 34.
                mask |= 1 << direction.get3DDataValue();
            }
        }
        return mask;
    }

    @Override
    protected VoxelShape getShape(
            final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return SHAPES[mask(state)];
    }

    @Override
    protected VoxelShape getCollisionShape(
            final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // Collision uses the same shape as the outline, so entities bump into the arms as well as
        // the core.
        return SHAPES[mask(state)];
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        // Starting from state keeps UP and DOWN unchanged. Reading from the original state rather
        // than out keeps values that have already moved from being read again; for example, a
        // clockwise turn gives EAST the old NORTH value.
        BlockState out = state;
        for (final Direction face : Direction.Plane.HORIZONTAL) {
            out = out.setValue(CONNECTIONS.get(rotation.rotate(face)), state.getValue(CONNECTIONS.get(face)));
        }
        return out;
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        BlockState out = state;
        for (final Direction face : Direction.Plane.HORIZONTAL) {
            // Same remapping as rotate, applied through the mirror; faces that the mirror maps to
            // themselves keep their value.
            out = out.setValue(CONNECTIONS.get(mirror.mirror(face)), state.getValue(CONNECTIONS.get(face)));
        }
        return out;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new CryoFluidPipeBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean propagatesSkylightDown(final BlockState state) {
        return true;
    }

}
