package com.ralvivio.v1.industry.overdrive;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.accelerator.TachyonAcceleratorBlock;
import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The tachyon overdrive: attaches to a machine on the side it faces and speeds it up. It can
 * only be placed against a machine that no other overdrive or accelerator already faces.
 */
public class TachyonOverdriveBlock extends BaseEntityBlock {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /// Selection shape per facing; collision is empty.
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        for (Direction dir : Direction.values()) {
            // Selection box: 12 by 12 across the face, reaching 13 pixels from the side the
            // overdrive faces.
            SHAPES.put(dir, frameBox(dir, 2.0, 2.0, 0.0, 14.0, 14.0, 13.0));
        }
    }

    public TachyonOverdriveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<TachyonOverdriveBlock> codec() {
        return simpleCodec(TachyonOverdriveBlock::new);
    }

    /// A box given for a north-facing block, rotated to {@code facing}: the two spans across the
    /// face, and the span from the facing side ({@code front0} to {@code front1}).
    static VoxelShape frameBox(
            Direction facing,
            double hMin, double vMin, double front0, double hMax, double vMax, double front1) {
        return switch (facing) {
            case NORTH -> Block.box(hMin, vMin, front0, hMax, vMax, front1);
            // The front span is mirrored: 0 to 13 from north becomes 3 to 16 for south.
            case SOUTH -> Block.box(hMin, vMin, 16.0 - front1, hMax, vMax, 16.0 - front0);
            case WEST -> Block.box(front0, vMin, hMin, front1, vMax, hMax);
            case EAST -> Block.box(16.0 - front1, vMin, hMin, 16.0 - front0, vMax, hMax);
            // For up and down, the vertical span of the face lies along z.
            case DOWN -> Block.box(hMin, front0, vMin, hMax, front1, vMax);
            case UP -> Block.box(hMin, 16.0 - front1, vMin, hMax, 16.0 - front0, vMax);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Where this could go, and why not if it could not.
     *
     * @param toward the face the machine is in; {@code null} when it cannot be placed
     * @param refusal translation key for the reason, when it cannot be placed
     */
    public record Placement(@Nullable Direction toward, @Nullable String refusal) {
    }

    /// Placement is refused when no free machine is found.
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // A refusal gives a null state, which cancels the placement.
        Direction toward = placement(context).toward();
        return toward == null ? null : defaultBlockState().setValue(FACING, toward);
    }

    /**
     * The direction of the machine this placement would attach to, or the reason it cannot be
     * placed.
     *
     * <p>The block behind the clicked face is tried first, then the nearest looking
     * directions. A machine already faced by another overdrive or accelerator is skipped and
     * reported as taken if nothing else is found.
     */
    public static Placement placement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        // Keeps insertion order and drops duplicates, so the face behind the click is tried once
        // and first.
        Set<Direction> faces = new LinkedHashSet<>();
        faces.add(context.getClickedFace().getOpposite());
        for (Direction face : context.getNearestLookingDirections()) {
            faces.add(face);
        }
        boolean taken = false;
        for (Direction face : faces) {
            // A face with no overclockable machine does not mark the placement as taken.
            BlockPos base = machineBase(level, clickedPos.relative(face));
            if (base == null) {
                continue;
            }
            // The clicked position is exempt, so the spot being placed into does not count as a
            // rival booster.
            if (accelerated(level, base, clickedPos)) {
                taken = true;
                continue;
            }
            return new Placement(face, null);
        }
        // Taken is reported only when at least one machine was found, and all found machines were
        // already boosted.
        return new Placement(
                null,
                taken ? "ouka.tachyon_overdrive.place.taken" : "ouka.tachyon_overdrive.place.no_machine"
        );
    }

    /// The base of the machine at {@code support} that can be overclocked, or {@code null} if
    /// there is none or its chunk is not loaded.
    static @Nullable BlockPos machineBase(LevelReader level, BlockPos support) {
        if (!level.hasChunkAt(support)) {
            return null;
        }
        BlockState state = level.getBlockState(support);
        if (state.isAir()) {
            return null;
        }
        // A click on any part of a multi-part machine resolves to its base.
        BlockPos base = MachineParts.basePos(support, state).immutable();
        // The base may lie in another chunk; it must be loaded too.
        if (!base.equals(support) && !level.hasChunkAt(base)) {
            return null;
        }
        // Only a base whose block entity is an Overclock.Holder counts.
        return level.getBlockEntity(base) instanceof Overclock.Holder ? base : null;
    }

    /// Whether an overdrive or accelerator other than the one at {@code exempt} already faces
    /// any cell of the machine at {@code base}. Neighbours in unloaded chunks are not checked.
    static boolean accelerated(LevelReader level, BlockPos base, BlockPos exempt) {
        BlockState baseState = level.getBlockState(base);
        List<BlockPos> cells = MachineParts.cells(base, baseState);
        for (BlockPos cell : cells) {
            for (Direction out : Direction.values()) {
                BlockPos neighbour = cell.relative(out);
                // Cells of the machine itself are skipped, as are neighbours that cannot be read.
                if (neighbour.equals(exempt) || cells.contains(neighbour) || !level.hasChunkAt(neighbour)) {
                    continue;
                }
                BlockState state = level.getBlockState(neighbour);
                // Both blocks are read with this class's FACING.
                boolean boost = state.getBlock() instanceof TachyonOverdriveBlock
                        || state.getBlock() instanceof TachyonAcceleratorBlock;
                // A booster counts only when it faces back into this cell.
                if (boost && state.getValue(FACING) == out.getOpposite()) {
                    return true;
                }
            }
        }
        return false;
    }

    /// Survives while the block it faces is not air, or while that block's chunk is not loaded.
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos support = pos.relative(state.getValue(FACING));
        // An unloaded support keeps the block, so chunk borders do not break it off.
        return !level.hasChunkAt(support) || !level.getBlockState(support).isAir();
    }

    @Override
    protected BlockState updateShape(
            BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState,
            RandomSource random) {
        // Only a change on the facing side is checked; other neighbours never remove it.
        if (direction == state.getValue(FACING) && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation that mirror gives for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TachyonOverdriveBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server; clients get no ticker.
        return level.isClientSide()
                ? null
                : createTickerHelper(
                type, OukaBlockEntities.TACHYON_OVERDRIVE,
                (lvl, pos, st, be) -> TachyonOverdriveBlockEntity.serverTick(lvl, pos, st, be)
        );
    }

    /// Only an empty hand interacts; held items pass.
    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem; held items get their own use.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    /// An empty hand opens the overdrive's window on the server.
    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client this reports success without acting; the server opens the window.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        if (!(serverLevel.getBlockEntity(pos) instanceof TachyonOverdriveBlockEntity overdrive)) {
            return InteractionResult.PASS;
        }
        serverPlayer.openMenu(overdrive);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No block model is rendered.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // No collision shape, so entities pass through it.
        return Shapes.empty();
    }
}
