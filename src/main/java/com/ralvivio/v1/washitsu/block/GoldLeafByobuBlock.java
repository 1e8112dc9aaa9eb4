package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;
import com.ralvivio.v1.washitsu.placement.FurnitureCellsBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gold-leaf folding screen, a multi-cell furniture piece laid out by
 * {@link #LAYOUT}. Each cell is a thin upright plate across its facing.
 */
public class GoldLeafByobuBlock extends FurnitureCellsBlock {

    /** Cell layout of the screen; see {@link PartLayout}. */
    public static final PartLayout LAYOUT = new PartLayout(0, 1, 0, 0, 2);

    /**
     * Its range, 0 to 3, must cover every part index LAYOUT can produce.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 3);

    private static final PartMachineBlock.PlaceMessages MESSAGES = new PartMachineBlock.PlaceMessages(
            "ouka.washitsu.place.height", "ouka.washitsu.place.space", "ouka.washitsu.place.occupied");

    /** Outline per facing: a full-height plate 4 px thick, centred in the block. */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);
    static {
        // Facing north/south: the plate runs along x; facing east/west: along z.
        VoxelShape alongX = Block.box(0, 0, 6, 16, 16, 10);
        VoxelShape alongZ = Block.box(6, 0, 0, 10, 16, 16);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // A Z-facing screen stands across the z axis and so runs along x; an X-facing screen
            // runs along z.
            SHAPES.put(facing, facing.getAxis() == Direction.Axis.Z ? alongX : alongZ);
        }
    }

    public GoldLeafByobuBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected PartLayout layout() {
        return LAYOUT;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected PartMachineBlock.PlaceMessages placeMessages() {
        return MESSAGES;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // The screen is never pathfindable, so mobs route around it.
        return false;
    }

    /**
     * Mirroring rotates the facing as vanilla does and moves the part to the
     * opposite side of the layout, keeping its front and level.
     */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) {
            return state;
        }
        int part = state.getValue(PART);
        // Reflecting the side across the layout's range maps sideMin to sideMax and back; with
        // sides 0 to 2, side 0 becomes 2 and side 1 stays 1.
        int swapped = LAYOUT.part(LAYOUT.sideMax() + LAYOUT.sideMin() - LAYOUT.side(part),
                LAYOUT.front(part), LAYOUT.level(part));
        // The facing is turned with the vanilla mirror rotation, and the PART is set after that so
        // it takes the swapped index.
        return state.rotate(mirror.getRotation(state.getValue(FACING)))
                .setValue(PART, swapped);
    }
}
