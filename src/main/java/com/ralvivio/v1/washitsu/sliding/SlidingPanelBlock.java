package com.ralvivio.v1.washitsu.sliding;

import com.ralvivio.v1.washitsu.placement.TwoHighBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A two-high sliding panel. Subclasses supply the block entity type and the open/close sounds.
 *
 * <p>Each panel runs on one of two {@link #RAIL}s and slides in its own {@link #SLIDE} direction.
 * On placement a panel next to another panel of the same row takes the opposite rail and picks a
 * slide direction from its neighbours. Open, only a {@link #STILE_LEFT_BEHIND_PX} strip of the
 * panel stays in the block's outline and the panel has no collision.
 */
public abstract class SlidingPanelBlock extends TwoHighBlock implements EntityBlock {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<Rail> RAIL = EnumProperty.create("rail", Rail.class);
    public static final EnumProperty<Slide> SLIDE = EnumProperty.create("slide", Slide.class);

    /** Width of the stile left standing in the doorway when the leaf is open. */
    private static final double STILE_LEFT_BEHIND_PX = 2.0;

    /** Panel box per facing + rail. */
    private static final Map<Direction, VoxelShape[]> CLOSED = new EnumMap<>(Direction.class);
    /** Panel box per facing + rail + slide: the stile left at one edge of the block. */
    private static final Map<Direction, VoxelShape[][]> OPENED = new EnumMap<>(Direction.class);

    static {
        for (final Direction facing : Direction.Plane.HORIZONTAL) {
            final VoxelShape[] closed = new VoxelShape[Rail.values().length];
            final VoxelShape[][] opened = new VoxelShape[Rail.values().length][Slide.values().length];
            for (final Rail rail : Rail.values()) {
                closed[rail.ordinal()] = panelBox(facing, rail, 0.0, 16.0);
                for (final Slide slide : Slide.values()) {
                    // The stile sits at the edge of the block on the side the panel slides toward.
                    final Direction to = slide.direction(facing);
                    final boolean positive = to.getAxisDirection() == Direction.AxisDirection.POSITIVE;
                    // Example: with a 2px stile, a slide toward a positive axis keeps the strip
                    // [14, 16]; toward a negative axis it keeps [0, 2].
                    final double from = positive ? 16.0 - STILE_LEFT_BEHIND_PX : 0.0;
                    opened[rail.ordinal()][slide.ordinal()] = panelBox(facing, rail, from, from + STILE_LEFT_BEHIND_PX);
                }
            }
            CLOSED.put(facing, closed);
            OPENED.put(facing, opened);
        }
    }

    protected SlidingPanelBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(RAIL, Rail.BACK)
                .setValue(SLIDE, Slide.RIGHT));
    }

    /** Hooks that let each panel block keep its own block entity type and sounds. */
    protected abstract BlockEntityType<SlidingPanelBlockEntity> blockEntityType();
    protected abstract SoundEvent openSound();
    protected abstract SoundEvent closeSound();

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, OPEN, POWERED, RAIL, SLIDE);
    }

    /** The box for a rail-offset panel spanning [from, to] along the wall. */
    private static VoxelShape panelBox(final Direction facing, final Rail rail, final double from, final double to) {
        // The front rail sits 2.5px toward the panel's front side, the back rail 2.5px behind the centre.
        final Direction front = facing.getOpposite();
        // The sign flips with the front side's axis direction, so the front rail always lands on
        // the side the panel faces out of. Example: facing north, the front is south (+Z), so the
        // front rail centres at 10.5 and the back rail at 5.5.
        final double centre = 8.0 + (rail == Rail.FRONT ? 2.5 : -2.5)
                * (front.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0 : -1.0);
        // The panel is 2px thick, centred on the rail line.
        final double half = 1.0;
        // For north/south facings the wall runs along X and the thickness along Z; for east/west
        // facings the two swap.
        if (facing.getAxis() == Direction.Axis.Z) {
            return Block.box(from, 0, centre - half, to, 16, centre + half);
        }
        return Block.box(centre - half, 0, from, centre + half, 16, to);
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        final Direction facing = state.getValue(FACING);
        final int rail = state.getValue(RAIL).ordinal();
        return state.getValue(OPEN)
                ? OPENED.get(facing)[rail][state.getValue(SLIDE).ordinal()]
                : CLOSED.get(facing)[rail];
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        // Collision follows the open state alone, like a door, not the slide animation.
        return state.getValue(OPEN) ? Shapes.empty() : CLOSED.get(state.getValue(FACING))[state.getValue(RAIL).ordinal()];
    }

    @Override
    protected boolean isPathfindable(final BlockState state, final PathComputationType type) {
        return switch (type) {
            // Land and air mobs may path through only while the panel is open; water pathing never
            // goes through it.
            case LAND, AIR -> state.getValue(OPEN);
            case WATER -> false;
        };
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // Drawn from the block entity instead of the block model.
        return RenderShape.INVISIBLE;
    }

    /** Only the lower half carries the block entity. */
    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // The upper half gets no block entity, so callers that need the motion must look it up at
        // the lower position.
        return isLower(state) ? new SlidingPanelBlockEntity(blockEntityType(), pos, state) : null;
    }

    @Override
    protected @Nullable BlockState placementState(final BlockPlaceContext context) {
        final Level level = context.getLevel();
        final BlockPos pos = context.getClickedPos();
        final Direction facing = context.getHorizontalDirection();
        BlockState state = defaultBlockState().setValue(FACING, facing);

        // Of the (at most two) panel neighbours along the wall, prefer one that has no partner yet.
        BlockState partner = null;
        // These defaults matter only while partner stays null, and then the state keeps its
        // default rail and slide.
        Slide slideTowardsPartner = Slide.RIGHT;
        boolean partnerIsFree = false;
        int neighbours = 0;
        for (final Slide towards : Slide.values()) {
            final BlockPos there = pos.relative(towards.direction(facing));
            final BlockState neighbour = level.getBlockState(there);
            if (!isPanelOfRow(neighbour, facing)) continue;
            neighbours++;
            final boolean free = !hasPartner(level, there, neighbour, facing);
            // The first panel neighbour found is taken, and a later one replaces it only if it is
            // free and the current pick is not. Between two free or two paired neighbours, the one
            // in the first Slide constant's direction wins.
            if (partner == null || (free && !partnerIsFree)) {
                partner = neighbour;
                slideTowardsPartner = towards;
                partnerIsFree = free;
            }
        }
        if (partner != null) {
            // Take the other rail; slide toward the partner unless it is already paired and it is
            // the only neighbour, in which case slide away from it.
            final Slide slide = partnerIsFree || neighbours > 1
                    ? slideTowardsPartner : slideTowardsPartner.opposite();
            state = state.setValue(RAIL, partner.getValue(RAIL).opposite())
                    .setValue(SLIDE, slide);
        }
        // Both halves are checked, so a signal reaching only the upper block still places the
        // panel open and powered.
        final boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above());
        return state.setValue(OPEN, powered).setValue(POWERED, powered);
    }

    /**
     * Whether the panel at {@code pos} already has a partner: a neighbouring panel of the row that it
     * slides toward, or that slides toward it.
     */
    protected static boolean hasPartner(final BlockGetter level, final BlockPos pos, final BlockState self,
            final Direction facing) {
        for (final Slide towards : Slide.values()) {
            final BlockState neighbour = level.getBlockState(pos.relative(towards.direction(facing)));
            if (isPanelOfRow(neighbour, facing)
                    && (self.getValue(SLIDE) == towards || neighbour.getValue(SLIDE) == towards.opposite())) {
                return true;
            }
        }
        return false;
    }

    /** The lower half of any sliding panel facing the same way. */
    protected static boolean isPanelOfRow(final BlockState state, final Direction facing) {
        // Only lower halves count, so a row check never sees the same two-high panel twice.
        return state.getBlock() instanceof SlidingPanelBlock && state.getValue(FACING) == facing && isLower(state);
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final @Nullable LivingEntity placer,
            final ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // On the server, turn the neighbour this panel slides toward so that it slides back toward
        // this one, if it is on the other rail and nothing stands beyond it.
        if (!(level instanceof final ServerLevel server)) return;
        final Direction facing = state.getValue(FACING);
        final Slide towards = state.getValue(SLIDE);
        final BlockPos neighbour = pos.relative(towards.direction(facing));
        final BlockState neighbourState = server.getBlockState(neighbour);
        // A neighbour on the same rail is left alone, so two panels on one rail never get turned
        // to face each other.
        if (!isPanelOfRow(neighbourState, facing) || neighbourState.getValue(RAIL) == state.getValue(RAIL)) {
            return;
        }
        final Slide mine = towards.opposite();
        final BlockState beyond = server.getBlockState(neighbour.relative(towards.direction(facing)));
        // If a panel stands beyond the neighbour, the neighbour may already be paired with it, so
        // its slide is kept.
        if (neighbourState.getValue(SLIDE) != mine && !isPanelOfRow(beyond, facing)) {
            server.setBlock(neighbour, neighbourState.setValue(SLIDE, mine), UPDATE_ALL);
        }
    }

    @Override
    protected BlockState followPartner(final BlockState state, final BlockState partner) {
        // Copy the partner's state but keep this half.
        return partner.setValue(HALF, state.getValue(HALF));
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
            final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // Only an empty hand falls through to useWithoutItem.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
            final Player player, final BlockHitResult hit) {
        if (!(level instanceof final ServerLevel server)) return InteractionResult.SUCCESS;
        // Manual use only inverts `open`; the powered flag stays as it is.
        slide(server, pos, state, player, !state.getValue(OPEN), state.getValue(POWERED));
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block block,
            final @Nullable Orientation orientation, final boolean movedByPiston) {
        // Updates caused by this block itself are skipped, including the partner half changing
        // state during a slide.
        if (!(level instanceof final ServerLevel server) || block == this) return;
        // Power reaching either half counts, the same rule placement uses.
        final boolean powered = server.hasNeighborSignal(pos) || server.hasNeighborSignal(partnerPos(pos, state));
        // Open or close only when the signal changes.
        if (powered != state.getValue(POWERED)) {
            slide(server, pos, state, null, powered, powered);
        }
    }

    /**
     * Sets the panel to `open` and, if that changed, starts the motion and plays sound and game event.
     *
     * @param who the actor responsible (for the game event); {@code null} for redstone.
     * @param powered the new value of {@link #POWERED}.
     */
    protected void slide(final ServerLevel level, final BlockPos pos, final BlockState state,
            final @Nullable Entity who, final boolean open, final boolean powered) {
        final boolean changed = state.getValue(OPEN) != open;
        // The state is written even when open is unchanged, so a powered-only change still gets
        // stored. UPDATE_CLIENTS | UPDATE_IMMEDIATE leaves out UPDATE_NEIGHBORS, so this write
        // does not notify neighbours itself.
        level.setBlock(pos, state.setValue(OPEN, open).setValue(POWERED, powered),
                Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        if (!changed) return;

        final BlockPos lower = lowerPos(pos, state);
        if (level.getBlockEntity(lower) instanceof final SlidingPanelBlockEntity self) {
            // Start the new motion from wherever the panel currently stands.
            final long gameTime = level.getGameTime();
            // The openness is read with the old open value, so reversing mid-slide starts from the
            // leaf's current place instead of jumping to an end.
            self.toggled(gameTime, self.opennessAt(state.getValue(OPEN), gameTime, 0.0F));
        }
        level.playSound(null, lower, open ? openSound() : closeSound(), SoundSource.BLOCKS, 1.0F,
                0.95F + level.getRandom().nextFloat() * 0.1F);
        level.gameEvent(who, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, lower);
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        if (mirror == Mirror.NONE) return state;
        // Rotate by the mirror's rotation for this facing and flip the slide direction.
        return state.rotate(mirror.getRotation(state.getValue(FACING)))
                .setValue(SLIDE, state.getValue(SLIDE).opposite());
    }
}
