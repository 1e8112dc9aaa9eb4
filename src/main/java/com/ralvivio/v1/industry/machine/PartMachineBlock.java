package com.ralvivio.v1.industry.machine;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A machine made of several blocks, one per cell of its {@link PartLayout}. The base part holds the
 * block entity; the other parts only give the machine its shape.
 *
 * <p>The layout is declared and the rest follows from it: the cells, the per-part state, the checks
 * that the machine is still whole, and turning it round.
 */
public abstract class PartMachineBlock extends BaseEntityBlock implements Reversible, MultiCellBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    private final Map<Direction, VoxelShape[]> outlines = new EnumMap<>(Direction.class);

    protected PartMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        PartLayout layout = layout();
        // Part numbers are stored in the block state. A mismatch would leave parts with no state,
        // or state values with no part.
        if (partProperty().getPossibleValues().size() != layout.parts()) {
            throw new IllegalStateException(getClass().getSimpleName() + ": the part property holds "
                    + partProperty().getPossibleValues().size() + " values for "
                    + layout.parts() + " parts");
        }
        // All outlines are built once in the constructor. layout() therefore must not depend on
        // subclass fields that are set after super() returns.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            VoxelShape[] shapes = new VoxelShape[layout.parts()];
            for (int part = 0; part < layout.parts(); part++) {
                shapes[part] = outline(facing, part);
            }
            outlines.put(facing, shapes);
        }
        // The default state is the base part, so a placed block starts as the base that owns the
        // block entity.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(partProperty(), layout.base()));
    }

    /** The shape of the machine. */
    protected abstract PartLayout layout();

    /** The property holding which part a block is; it must have one value per part of {@link #layout()}. */
    public abstract IntegerProperty partProperty();

    /** A fresh block entity for the base part. */
    protected abstract BlockEntity newBaseEntity(BlockPos pos, BlockState state);

    protected abstract PlaceMessages placeMessages();

    /** Translation keys for the messages shown when placing the machine is refused. */
    public record PlaceMessages(String height, String space, String occupied) {}

    /** The outline's height in blocks; the layout's height unless overridden. */
    protected double outlineHeight() {
        return layout().height();
    }

    /** The outline of the whole machine, as seen from one of its parts in one rotation. */
    private VoxelShape outline(Direction facing, int part) {
        PartLayout layout = layout();
        double[] x = new double[2];
        double[] z = new double[2];
        // The bounding box of where the parts stand: two opposite corners carry both extremes,
        // whichever rotation folded them apart.
        BlockPos base = layout.base(BlockPos.ZERO, facing, part);
        // Rotation only swaps or negates the axes, so the two opposite corners still bound the
        // whole footprint.
        BlockPos a = layout.cell(base, facing, layout.part(layout.sideMin(), layout.frontMin(), 0));
        BlockPos b = layout.cell(base, facing, layout.part(layout.sideMax(), layout.frontMax(), 0));
        x[0] = Math.min(a.getX(), b.getX());
        x[1] = Math.max(a.getX(), b.getX()) + 1;
        z[0] = Math.min(a.getZ(), b.getZ());
        z[1] = Math.max(a.getZ(), b.getZ()) + 1;
        // The box is relative to this part's own cell, so it usually reaches outside 0..16 to
        // cover the whole machine.
        return Block.box(
                16.0 * x[0], 16 * base.getY(), 16.0 * z[0],
                16.0 * x[1], 16.0 * (base.getY() + outlineHeight()), 16.0 * z[1]
        );
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it implies for the facing. The layout is never
        // flipped, so asymmetric machines keep their handedness.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, partProperty());
    }

    /** The base position for any one of the parts, from where it stands and where the machine faces. */
    @Override
    public BlockPos basePos(BlockPos pos, BlockState state) {
        return layout().base(pos, state.getValue(FACING), state.getValue(partProperty()));
    }

    /** Whether this part is the base part. */
    @Override
    public boolean isBase(BlockState state) {
        return state.getValue(partProperty()) == layout().base();
    }

    /** Every cell the machine occupies, in part order. */
    @Override
    public List<BlockPos> cells(BlockPos base, BlockState state) {
        return layout().cells(base, state.getValue(FACING));
    }

    /** The block entity belongs to the base part alone; the rest hold no state. */
    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return isBase(state) ? newBaseEntity(pos, state) : null;
    }

    /** What stands in the way of putting this machine here facing this way — empty if nothing does. */
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        BlockState part = defaultBlockState().setValue(FACING, facing);
        CollisionContext collision = CollisionContext.placementContext(context.getPlayer());
        for (BlockPos cell : layout().cells(base, facing)) {
            if (level.isOutsideBuildHeight(cell)) {
                return Optional.of(Component.translatable(placeMessages().height()));
            } else if (!level.getWorldBorder().isWithinBounds(cell) || !level.getBlockState(cell).canBeReplaced(context)) {
                return Optional.of(Component.translatable(placeMessages().space()));
            } else if (!level.isUnobstructed(part, cell, collision)) {
                return Optional.of(Component.translatable(placeMessages().occupied()));
            }
        }
        return Optional.empty();
    }

    /** The way a placed machine faces: toward the player placing it. */
    public static Direction facingFor(BlockPlaceContext context) {
        return context.getHorizontalDirection().getOpposite();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = facingFor(context);
        // A null return cancels placement if the item's own check was bypassed or the world
        // changed since.
        if (placementProblem(context, context.getClickedPos(), facing).isPresent()) {
            return null;
        }
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(partProperty(), layout().base());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only the base placement fans out. The other parts are set as the base's state with a new
        // part number, so they share its facing.
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level instanceof ServerLevel server && isBase(state)) {
            Direction facing = state.getValue(FACING);
            PartLayout layout = layout();
            for (int part = 0; part < layout.parts(); part++) {
                if (part != layout.base()) {
                    // Flags 2 and 16 send the change to clients but suppress neighbour and shape
                    // updates. Otherwise each new part would check its neighbours before the rest
                    // exist and remove itself.
                    server.setBlock(layout.cell(pos, facing, part), state.setValue(partProperty(), part), 0b10010);
                }
            }
            // Neighbours are notified only once every cell is filled.
            for (BlockPos cell : layout.cells(pos, facing)) {
                server.updateNeighborsAt(cell, this);
                server.getBlockState(cell).updateNeighbourShapes(server, cell, 0b11);
            }
        }
    }

    /** Turns the machine round to face the other way, keeping the cells it covers. */
    @Override
    public Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state) {
        PartLayout layout = layout();
        Direction facing = state.getValue(FACING);
        BlockPos base = basePos(pos, state);
        // Only a whole machine can be turned.
        if (!isWhole(level, base, facing)) {
            return Optional.of(Component.translatable("ouka.wrench.not_whole"));
        }
        // The turned machine faces back; its base moves so that it covers the same cells, and every
        // part is given its new number in the turned layout.
        Direction back = facing.getOpposite();
        // Mirroring the front range moves the base by frontMin + frontMax. Example: front -1..2
        // moves it 1 along the old facing, so turned offsets 2..-1 land on the same cells.
        BlockPos newBase = base
                .relative(facing, layout.frontMin() + layout.frontMax())
                .relative(facing.getClockWise(), layout.sideMin() + layout.sideMax());
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (int part = 0; part < layout.parts(); part++) {
            BlockPos cell = layout.cell(newBase, back, part);
            // Each state is taken from the cell's current block, which isWhole() has just
            // confirmed to be this machine.
            states.put(cell, level.getBlockState(cell).setValue(FACING, back).setValue(partProperty(), part));
        }
        // Reaching this would mean the layout arithmetic is inconsistent; no blocks have been
        // changed at this point.
        if (!states.keySet().equals(new HashSet<>(layout.cells(base, facing)))) {
            throw new IllegalStateException(getClass().getSimpleName()
                    + ": reversing moved the footprint (" + base + " " + facing + ")");
        }
        MachineMove.apply(level, this, base, newBase, states);
        return Optional.empty();
    }

    /// @return whether the cell holds this machine's given part, facing the given way
    private boolean isPart(BlockState state, Direction facing, int part) {
        return state.getBlock() == this
                && state.getValue(FACING) == facing
                && state.getValue(partProperty()) == part;
    }

    /** Whether every neighbouring cell the layout expects holds the right part. */
    boolean neighboursIntact(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        int part = state.getValue(partProperty());
        for (Direction side : Direction.values()) {
            int expected = layout().neighbour(part, facing, side);
            // A part is judged only by its six direct neighbours, so damage travels part by part,
            // each removal triggering the next.
            if (expected >= 0 && !isPart(level.getBlockState(pos.relative(side)), facing, expected)) {
                return false;
            }
        }
        return true;
    }

    /** Whether every part is still standing at its place. */
    public boolean isWhole(BlockGetter level, BlockPos base, Direction facing) {
        PartLayout layout = layout();
        for (int part = 0; part < layout.parts(); part++) {
            if (!isPart(level.getBlockState(layout.cell(base, facing, part)), facing, part)) {
                return false;
            }
        }
        return true;
    }

    /** A part whose neighbouring parts are missing removes itself, on the server only. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        if (!level.isClientSide() && !neighboursIntact(level, pos, state)) {
            // Removal sends the usual neighbour updates, which drive the same check in the
            // adjacent parts.
            level.removeBlock(pos, false);
        }
    }

    /** Schedules a check when a neighbouring part no longer matches the layout. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        int expected = layout().neighbour(state.getValue(partProperty()), state.getValue(FACING), direction);
        if (expected >= 0 && !isPart(neighbourState, state.getValue(FACING), expected)) {
            // The check is deferred a tick. updateShape only gets a LevelReader, and the removal
            // must happen on the server in tick().
            ticks.scheduleTick(pos, this, 1);
        }
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!neighboursIntact(level, pos, state)) {
            level.removeBlock(pos, false);
        }
    }

    /** A player who gets no drops breaking any part keeps the base entity from dropping anything. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide() && player.preventsBlockDrops()
                && level.getBlockEntity(basePos(pos, state)) instanceof PartMachineEntity machine) {
            machine.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return outlines.get(state.getValue(FACING))[state.getValue(partProperty())];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every part collides as a full block, whatever its outline.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty support shape means nothing can be attached to or placed against the machine's
        // faces.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }
}
