package com.ralvivio.v1.washitsu.placement;

import com.ralvivio.v1.industry.machine.MultiCellBlock;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * A {@link MultiCellBlock} piece of furniture spread over several cells. A subclass names the
 * {@link PartLayout} and its {@link IntegerProperty} part property; every cell shares one facing,
 * and the part property tells which cell of the layout a block is.
 */
public abstract class FurnitureCellsBlock extends Block implements MultiCellBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    protected FurnitureCellsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        PartLayout layout = layout();
        // The part property must offer exactly one value per layout part, or some cell could have
        // no state or some state no cell; a mismatch fails at construction rather than at
        // placement.
        if (partProperty().getPossibleValues().size() != layout.parts()) {
            throw new IllegalStateException(getClass().getSimpleName() + ": the part property holds "
                    + partProperty().getPossibleValues().size() + " values for " + layout.parts() + " parts");
        }
        // The default state is the base part, so a plain defaultBlockState() without a part set
        // stands for the base cell.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(partProperty(), layout.base()));
    }

    /** The furniture's shape: its dimensions, and where on it each part sits. */
    protected abstract PartLayout layout();

    /** The piece's part index within its layout. */
    public abstract IntegerProperty partProperty();

    /** This piece's placement messages, naming what it is on each refusal. */
    protected abstract PartMachineBlock.PlaceMessages placeMessages();

    /** The facing a piece is placed with; by default the player's horizontal direction. */
    public Direction facingFor(BlockPlaceContext context) {
        return context.getHorizontalDirection();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // partProperty() is called here from the Block constructor, before subclass fields are
        // set, so it must not depend on instance fields of the subclass.
        builder.add(new Property[]{FACING, partProperty()});
    }

    @Override
    public BlockPos basePos(BlockPos pos, BlockState state) {
        return layout().base(pos, state.getValue(FACING), state.getValue(partProperty()));
    }

    @Override
    public boolean isBase(BlockState state) {
        return state.getValue(partProperty()) == layout().base();
    }

    @Override
    public List<BlockPos> cells(BlockPos base, BlockState state) {
        return layout().cells(base, state.getValue(FACING));
    }

    /** Whether {@code state} is a part of this furniture facing {@code facing}, at part {@code part}. */
    protected boolean isPart(BlockState state, Direction facing, int part) {
        return state.getBlock() == this
                && state.getValue(FACING) == facing
                && state.getValue(partProperty()) == part;
    }

    /**
     * Checks every cell of the layout: it must lie within build height and the world border, be
     * replaceable, and be free of anything colliding with the piece. Returns the refusal message, if any.
     */
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        // The part value is left at the base default; only the facing matters for the obstruction
        // test of each cell.
        BlockState part = defaultBlockState().setValue(FACING, facing);
        CollisionContext collision = CollisionContext.placementContext(context.getPlayer());
        for (BlockPos cell : layout().cells(base, facing)) {
            if (level.isOutsideBuildHeight(cell)) {
                return Optional.of(Component.translatable(placeMessages().height()));
            }
            // Cells beyond the world border are refused with the same space message as
            // non-replaceable cells.
            if (!(level.getWorldBorder().isWithinBounds(cell) && level.getBlockState(cell).canBeReplaced(context))) {
                return Optional.of(Component.translatable(placeMessages().space()));
            }
            if (!level.isUnobstructed(part, cell, collision)) {
                return Optional.of(Component.translatable(placeMessages().occupied()));
            }
        }
        return Optional.empty();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = facingFor(context);
        // This repeats the item's check so that any other placement path also refuses when the
        // layout does not fit.
        if (placementProblem(context, context.getClickedPos(), facing).isPresent()) {
            return null;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(partProperty(), layout().base());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the base fills in the other cells, and only on the server; without the base check
        // each placed part would try to place the whole layout again.
        if (!(level instanceof ServerLevel server) || !isBase(state)) {
            return;
        }
        Direction facing = state.getValue(FACING);
        PartLayout layout = layout();
        for (int part = 0; part < layout.parts(); part++) {
            if (part != layout.base()) {
                // UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE sets the other cells without neighbour
                // updates, so the updateShape of a cell placed early does not see its
                // still-missing neighbours and remove itself; the updates follow once all cells
                // are in place.
                server.setBlock(layout.cell(pos, facing, part), state.setValue(partProperty(), part),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // With every cell present, neighbour and shape updates are sent from each cell;
        // UPDATE_ALL lets the shape updates notify and reach clients.
        for (BlockPos cell : layout.cells(pos, facing)) {
            server.updateNeighborsAt(cell, this);
            server.getBlockState(cell).updateNeighbourShapes(server, cell, Block.UPDATE_ALL);
        }
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /**
     * Removes a cell when the neighbour its layout expects on that side is no longer the matching part
     * of this furniture with the same facing.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // A negative index means the layout expects no part of this furniture on that side, so
        // that side never removes the cell.
        int expected = layout().neighbour(state.getValue(partProperty()), state.getValue(FACING), direction);
        // Removing one cell makes its neighbours fail this check in turn, so breaking any cell
        // takes down the whole piece.
        if (expected >= 0 && !isPart(neighbourState, state.getValue(FACING), expected)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    /**
     * When a non-base cell is broken without drops (creative, or the wrong tool), the base is removed
     * first without dropping, so the piece yields no item.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only non-base cells need this: breaking the base already yields no item from its own
        // break, while the base would otherwise still drop when the cascade removes it.
        if (!level.isClientSide() && (player.preventsBlockDrops() || !player.hasCorrectToolForDrops(state))
                && !isBase(state)) {
            BlockPos basePos = basePos(pos, state);
            BlockState base = level.getBlockState(basePos);
            if (base.getBlock() == this && isBase(base)) {
                // UPDATE_ALL | UPDATE_SUPPRESS_DROPS updates clients and neighbours but suppresses
                // drops, so the base goes without yielding an item.
                level.setBlock(basePos, Blocks.AIR.defaultBlockState(),
                        Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                // Event 2001 plays the break particles and sound for the base as if it were broken
                // directly.
                level.levelEvent(player, 2001, basePos, Block.getId(base));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
