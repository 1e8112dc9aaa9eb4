/*
 * Gives a block fence-like side connections. Each horizontal side's boolean property records
 * whether the block joins that neighbour, and the four values pack into a 4-bit mask. That mask
 * indexes the outline and collision tables built once in the constructor from two specs. Placement
 * sets all four sides from the neighbours, a horizontal neighbour update recomputes just that
 * side, and rotate and mirror move side values between properties. Every connection decision goes
 * through connects, so placement and updates agree.
 */
package com.ralvivio.v1.washitsu.furnishing;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A block that connects to its horizontal neighbours like a fence: a center post plus one
 * arm per connected side, stored as four boolean side properties.
 *
 * <p>Blocks connect to others of the same family and, when {@code connectsToSolid} is set,
 * to sturdy neighbour faces. Outline and collision shapes come from
 * {@link ConnectingShapes} specs, precomputed for all sixteen side masks.
 */
public abstract class ConnectingBlock extends Block {

    /**
     * Subclasses must keep all four registered: mask, the default state and every side lookup read
     * them, and getValue on a missing property throws.
     */
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;

    /** Side → its connection property, shared by placement, updates, rotate and mirror. */
    public static final Map<Direction, BooleanProperty> SIDES = new EnumMap<>(Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST));

    /**
     * Compared with equals in connects, so two blocks join only when their family strings match
     * exactly.
     */
    private final String family;
    private final boolean connectsToSolid;
    /**
     * Sixteen entries each, read by mask; outlines and movement use separate tables, so the two
     * shapes may differ.
     */
    private final VoxelShape[] shapes;
    private final VoxelShape[] collisions;

    /** The shape for every one of the sixteen side masks, indexed by {@link #mask}. */
    private static VoxelShape[] table(ConnectingShapes.Spec spec) {
        VoxelShape[] table = new VoxelShape[16];
        for (int mask = 0; mask < table.length; mask++) {
            double[][] boxes = ConnectingShapes.boxes(spec, mask);
            // boxes always puts the post first, so mask 0 leaves an empty rest array and the shape
            // is the post alone.
            VoxelShape[] rest = new VoxelShape[boxes.length - 1];
            for (int i = 1; i < boxes.length; i++) rest[i - 1] = boxOf(boxes[i]);
            // Shapes.or unions the post with every arm box, computed once here instead of on each
            // shape query.
            table[mask] = Shapes.or(boxOf(boxes[0]), rest);
        }
        return table;
    }

    private static VoxelShape boxOf(double[] box) {
        // Block.box takes pixel coordinates in 0..16 and scales them to block units, matching the
        // pixel values ConnectingShapes produces.
        return Block.box(box[0], box[1], box[2], box[3], box[4], box[5]);
    }

    protected ConnectingBlock(BlockBehaviour.Properties properties, String family, boolean connectsToSolid,
            ConnectingShapes.Spec shape, ConnectingShapes.Spec collision) {
        super(properties);
        this.family = family;
        this.connectsToSolid = connectsToSolid;
        this.shapes = table(shape);
        this.collisions = table(collision);
        // The Block constructor has already built stateDefinition by calling
        // createBlockStateDefinition, so the side properties exist here.
        var state = stateDefinition.any();
        // A block starts as a bare post until placement or an update sets its sides.
        for (BooleanProperty property : SIDES.values()) state = state.setValue(property, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST);
    }

    /** The 4-bit side mask the shape tables are indexed by. */
    public static int mask(BlockState state) {
        // Example: north and west connected give 1 | 8 = 9, so the shapes come from index 9.
        return (state.getValue(NORTH) ? ConnectingShapes.NORTH_BIT : 0)
                | (state.getValue(EAST) ? ConnectingShapes.EAST_BIT : 0)
                | (state.getValue(SOUTH) ? ConnectingShapes.SOUTH_BIT : 0)
                | (state.getValue(WEST) ? ConnectingShapes.WEST_BIT : 0);
    }

    /** Same family always; sturdy neighbour faces only when {@code connectsToSolid} is set —
     * and an unloaded neighbour never connects. */
    protected boolean connects(LevelReader level, BlockPos pos, Direction side) {
        BlockPos next = pos.relative(side);
        // Only a Level can report loading; other readers skip the check and read the neighbour
        // directly.
        if (level instanceof Level loaded && !loaded.isLoaded(next)) return false;
        BlockState neighbour = level.getBlockState(next);
        if (neighbour.getBlock() instanceof ConnectingBlock other && other.family.equals(family)) return true;
        // The face tested points back at this block: for side EAST it is the neighbour's WEST
        // face.
        return connectsToSolid && neighbour.isFaceSturdy(level, next, side.getOpposite());
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        for (Map.Entry<Direction, BooleanProperty> side : SIDES.entrySet()) {
            // Each side is decided on its own, so the order in which the EnumMap yields entries
            // does not matter.
            state = state.setValue(side.getValue(),
                    connects(context.getLevel(), context.getClickedPos(), side.getKey()));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Up and down have no entry in SIDES, so vertical updates fall back to the default
        // handling.
        BooleanProperty property = SIDES.get(direction);
        if (property == null) {
            return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
        }
        // The side is recomputed from the level rather than from neighbourState; neighbourPos is
        // the same position connects reads.
        return state.setValue(property, connects(level, pos, direction));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes[mask(state)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return collisions[mask(state)];
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Pathfinding treats these blocks as impassable for every path type.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Each side's value moves to the side it rotates onto, read from the original state.
        BlockState out = state;
        for (Map.Entry<Direction, BooleanProperty> side : SIDES.entrySet()) {
            // Writes go to out while reads stay on state, so a moved value is never read twice.
            // Example: a clockwise quarter-turn with only NORTH set ends with only EAST set.
            out = out.setValue(SIDES.get(rotation.rotate(side.getKey())), state.getValue(side.getValue()));
        }
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState out = state;
        for (Map.Entry<Direction, BooleanProperty> side : SIDES.entrySet()) {
            // Sides the mirror maps onto themselves keep their value, and swapped pairs trade
            // values read from the original.
            out = out.setValue(SIDES.get(mirror.mirror(side.getKey())), state.getValue(side.getValue()));
        }
        return out;
    }
}
