package com.ralvivio.v1.industry.conveyor;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.MachineMove;
import com.ralvivio.v1.industry.machine.Reversible;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The conveyor block. Its shape is derived from neighbouring belts through
 * the {@link ConveyorTopology} tables, and placing, removing or reversing a
 * belt reshapes its neighbours and notifies {@link ConveyorService}.
 */
public class ConveyorBlock extends BaseEntityBlock implements Reversible {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<ConveyorShape> SHAPE = EnumProperty.create("shape", ConveyorShape.class);
    /** Sealed flag, flipped by {@link #toggleSealed}. */
    public static final BooleanProperty SEALED = BooleanProperty.create("sealed");

    private static final VoxelShape FLAT = Block.box(0, 0, 0, 16, 6, 16);
    private static final VoxelShape SLOPE = Block.box(0, 0, 0, 16, 8, 16);
    /** Volume in which item entities are picked up onto the belt. */
    private static final VoxelShape PICKUP = Block.box(0, 0, 0, 16, 10, 16);

    public ConveyorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHAPE, ConveyorShape.STRAIGHT)
                .setValue(SEALED, false));
    }

    @Override
    public MapCodec<ConveyorBlock> codec() {
        return simpleCodec(ConveyorBlock::new);
    }

    /** Belt speed, the same for every belt of this block. */
    public int speed() {
        // The value is the same for every state of this block.
        return 16;
    }

    @Override
    protected BlockState rotate(final BlockState blockState, final Rotation rotation) {
        return blockState.setValue(FACING, rotation.rotate(blockState.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        // The facing is mirrored first; then, unless the mirror is NONE, the curve handedness is
        // swapped as well.
        final BlockState turned = state.rotate(mirror.getRotation(state.getValue(FACING)));
        if (mirror == Mirror.NONE) return turned;
        // Mirroring swaps the handedness of curves.
        final ConveyorShape shape = state.getValue(SHAPE);
        return turned.setValue(SHAPE,
                shape == ConveyorShape.CURVE_LEFT ? ConveyorShape.CURVE_RIGHT
                        : shape == ConveyorShape.CURVE_RIGHT ? ConveyorShape.CURVE_LEFT : shape);
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAPE, SEALED);
    }

    @Override
    public Optional<Component> reverse(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // Take the cargo in mirrored order before flipping, then put it back
        // so the items keep their places along the reversed belt.
        final ConveyorBlockEntity belt = level.getBlockEntity(pos) instanceof ConveyorBlockEntity b ? b : null;
        // The cargo is read before MachineMove replaces the state. Without a block entity the list
        // is empty and nothing is restored.
        final List<ConveyorLane.Cargo<ItemStack>> mirrored = belt == null ? List.of() : belt.lane().mirrored();
        // Source and target are the same position; only FACING changes.
        MachineMove.apply(level, this, pos, pos,
                Map.of(pos, state.setValue(FACING, state.getValue(FACING).getOpposite())));
        // setChanged is called only when replace reports that it took effect.
        if (belt != null && belt.lane().replace(mirrored)) {
            belt.setChanged();
        }
        // The reversed belt can change its neighbours' shapes, so they are reshaped before the
        // service is told.
        ConveyorBlock.reshapeAround(level, pos);
        ConveyorService.topologyChanged(level);
        return Optional.empty();
    }

    /** Flips SEALED and returns the new value. */
    public static boolean toggleSealed(final ServerLevel level, final BlockPos pos, final BlockState state) {
        final boolean sealed = !state.getValue(SEALED);
        // UPDATE_ALL updates neighbours and sends the change to clients.
        level.setBlock(pos, state.setValue(SEALED, sealed), Block.UPDATE_ALL);
        return sealed;
    }

    // ---- Topology bridge: world <-> the topology tables ----

    public static int facingIndex(final Direction direction) {
        // NORTH is index 0. Any non-horizontal direction also maps to 0, so up and down read as
        // north.
        return switch (direction) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /**
     * Inverse of facingIndex for 0 to 3; any other value gives NORTH.
     */
    public static Direction direction(final int facing) {
        return switch (facing) {
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            default -> Direction.NORTH;
        };
    }

    /** A {@link ConveyorTopology.View} over the world's block states.
     *  Unloaded positions and non-conveyor blocks read as null. */
    public static ConveyorTopology.View view(final BlockGetter level) {
        // One cursor is shared by every lookup, so the view must not be used from more than one
        // thread at a time.
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        return (x, y, z) -> {
            cursor.set(x, y, z);
            // The loaded check applies only to a Level; a plain BlockGetter is read directly.
            if (level instanceof Level l && !l.isLoaded(cursor)) return null;
            final BlockState st = level.getBlockState(cursor);
            if (!(st.getBlock() instanceof ConveyorBlock)) return null;
            return new ConveyorTopology.Belt(facingIndex(st.getValue(FACING)), st.getValue(SHAPE).path());
        };
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockPos pos = context.getClickedPos();
        final ConveyorTopology.View view = view(context.getLevel());
        // The player's horizontal facing is only a default; placementFacing may pick another from
        // neighbouring belts.
        final int facing = ConveyorTopology.placementFacing(view, pos.getX(), pos.getY(), pos.getZ(), facingIndex(context.getHorizontalDirection()));
        final ConveyorPath.Shape shape = ConveyorTopology.shapeOf(view, pos.getX(), pos.getY(), pos.getZ(), facing);
        return this.defaultBlockState()
                .setValue(FACING, direction(facing))
                .setValue(SHAPE, ConveyorShape.of(shape));
    }

    @Override
    protected void onPlace(final BlockState state, final Level level, final BlockPos pos,
                           final BlockState oldState, final boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A state change within this block, such as reshaping or sealing, does not trigger this,
        // which keeps reshapeAround from recursing through onPlace.
        if (level instanceof ServerLevel sl && !oldState.is(this)) {
            // Reshape the new belt and its neighbours, then notify the service.
            ConveyorBlock.reshapeAround(sl, pos);
            ConveyorService.topologyChanged(sl);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level,
                                               final BlockPos pos, final boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // The removed position is no longer a belt, so its neighbours reshape without it.
        ConveyorBlock.reshapeAround(level, pos);
        ConveyorService.topologyChanged(level);
    }

    /** Recompute the shape of every belt in the 3x3x3 about {@code centre}.
     *  Repeated up to three times, since reshaping one belt can change the
     *  shape of its neighbours. */
    static void reshapeAround(final ServerLevel level, final BlockPos centre) {
        final ConveyorTopology.View view = view(level);
        // The loop stops early once a pass changes nothing; after three passes it stops even if
        // shapes are still changing.
        for (int pass = 0; pass < 3; pass++) {
            boolean changed = false;
            // The centre is included in the 3x3x3, so a newly placed belt gets its own shape here
            // too.
            for (final BlockPos p : BlockPos.betweenClosed(centre.offset(-1, -1, -1), centre.offset(1, 1, 1))) {
                if (!level.isLoaded(p)) continue;
                final BlockState st = level.getBlockState(p);
                if (!(st.getBlock() instanceof ConveyorBlock)) continue;
                final ConveyorShape shape = ConveyorShape.of(ConveyorTopology.shapeOf(view, p.getX(), p.getY(), p.getZ(), facingIndex(st.getValue(FACING))));
                if (st.getValue(SHAPE) != shape) {
                    // UPDATE_CLIENTS sends the change to clients without neighbour updates, so
                    // reshaping does not cause further block updates.
                    level.setBlock(p, st.setValue(SHAPE, shape), Block.UPDATE_CLIENTS);
                    changed = true;
                }
            }
            if (!changed) break;
            // The service is told after every pass that changed something, and the callers tell it
            // once more afterwards.
            ConveyorService.topologyChanged(level);
        }
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter getter, final BlockPos pos, final CollisionContext context) {
        // Slopes are taller than flat belts.
        return switch (state.getValue(SHAPE)) {
            case SLOPE_UP, SLOPE_DOWN -> SLOPE;
            default -> FLAT;
        };
    }

    /** Where item entities are intercepted on their way onto the belt. */
    @Override
    protected VoxelShape getEntityInsideCollisionShape(final BlockState state, final BlockGetter getter, final BlockPos pos, final Entity entity) {
        // Pickup reaches 10 pixels high, above both the flat and slope shapes, so items resting on
        // top are caught.
        return PICKUP;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new ConveyorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // The ticker exists only on the client; the server registers none here.
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.CONVEYOR,
                (l, p, s, be) -> ConveyorBlockEntity.clientTick(l, p, s, be))
                : null;
    }

    /** Move item entities onto the belt one item at a time, as long as the
     *  lane has room. */
    @Override
    protected void entityInside(final BlockState state, final Level level, final BlockPos pos, final Entity entity,
                                final InsideBlockEffectApplier effectApplier, final boolean stepping) {
        // Pickup runs only on the server and only while the lane reports room.
        if (level instanceof ServerLevel && entity instanceof ItemEntity ie && ie.isAlive() && !ie.getItem().isEmpty()
                && level.getBlockEntity(pos) instanceof ConveyorBlockEntity be && be.lane().canAccept()) {
            final ItemStack stack = ie.getItem();
            // One item is moved per call. The entity's stack shrinks only if the lane accepted it,
            // so no item is lost or duplicated.
            if (be.lane().accept(stack.copyWithCount(1))) {
                stack.shrink(1);
                if (stack.isEmpty()) ie.discard(); else ie.setItem(stack);
                be.setChanged();
            }
        }
    }
}
