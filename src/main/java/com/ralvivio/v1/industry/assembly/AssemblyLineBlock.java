package com.ralvivio.v1.industry.assembly;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.MachineMove;
import com.ralvivio.v1.industry.machine.Reversible;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * One structural cell of the assembly line: a 4x2 machine ({@link AssemblyLayout})
 * placed from a single item.
 *
 * <p>One {@link AssemblyLineBlockEntity} represents the whole machine and sits in the
 * base cell; every other cell resolves to it through {@link #basePos}.
 */
public class AssemblyLineBlock extends BaseEntityBlock implements Reversible {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /** Cell index, {@code along * 2 + level}; see {@link AssemblyLayout#part}. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, AssemblyLayout.PARTS - 1);

    /** Outlines per facing, per cell. */
    private static final Map<Direction, VoxelShape[]> OUTLINES = new EnumMap<>(Direction.class);

    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            VoxelShape[] cells = new VoxelShape[AssemblyLayout.PARTS];
            for (int part = 0; part < cells.length; part++) {
                // Computed from BlockPos.ZERO so each shape is relative to its own cell, which is
                // the space getShape returns.
                BlockPos base = AssemblyLayout.base(BlockPos.ZERO, facing, part);
                // Each cell's outline is the part of these two machine-wide boxes that
                // falls within it.
                cells[part] = Shapes.or(
                        outlineBox(base, facing, 0, 4, 0, 14),
                        outlineBox(base, facing, 2.875, 3.3125, 0, 29));
            }
            OUTLINES.put(facing, cells);
        }
    }

    /**
     * A box spanning the full line width, in the outline space of a cell.
     *
     * <p>{@code from}/{@code to} are blocks along {@code facing} measured from the back
     * edge of the base cell, and {@code bottom}/{@code top} are pixels above the base
     * cell's bottom face; {@code base} is the base cell relative to the cell.
     */
    private static VoxelShape outlineBox(BlockPos base, Direction facing,
                                         double from, double to, double bottom, double top) {
        double cx = base.getX() + 0.5, cz = base.getZ() + 0.5;
        double nx = facing.getStepX(), nz = facing.getStepZ();
        // Half a block across the line on each side, perpendicular to facing, so the box spans the
        // full width of one cell.
        double px = -nz * 0.5, pz = nx * 0.5;
        double x0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        for (double along : new double[] { from, to }) {
            for (double side : new double[] { -1, 1 }) {
                // along - 0.5 measures from the back edge of the base cell, since cx and cz are
                // its centre.
                double x = cx + nx * (along - 0.5) + px * side;
                double z = cz + nz * (along - 0.5) + pz * side;
                x0 = Math.min(x0, x); z0 = Math.min(z0, z);
                x1 = Math.max(x1, x); z1 = Math.max(z1, z);
            }
        }
        // Heights are in pixels; a cell on level 1 has base Y of -1, so its slice starts 16 pixels
        // lower.
        double y0 = 16 * base.getY() + bottom, y1 = 16 * base.getY() + top;
        // Block.box takes pixels, hence the factor 16 on block coordinates; the result may reach
        // outside 0..16 and is clipped to the cell where it is used.
        return Block.box(16 * x0, y0, 16 * z0, 16 * x1, y1, 16 * z1);
    }

    public AssemblyLineBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, AssemblyLayout.BASE));
    }

    @Override
    public MapCodec<AssemblyLineBlock> codec() {
        return simpleCodec(AssemblyLineBlock::new);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes a rotation of FACING because the machine is symmetric across its axis;
        // PART stays as it is.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /**
     * The base cell of the machine {@code state} belongs to. Any part may receive a click
     * or a break; everything machine-shaped happens at the base.
     */
    public static BlockPos basePos(BlockPos pos, BlockState state) {
        return AssemblyLayout.base(pos, state.getValue(FACING), state.getValue(PART));
    }

    /**
     * Reverse the line within its own footprint: the far end becomes the new base and
     * the line faces the opposite way.
     *
     * <p>Refused with a reason when the footprint is not intact.
     *
     * @return empty on success, otherwise the reason
     */
    @Override
    public Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        BlockPos base = basePos(pos, state);
        if (!isWhole(level, base, facing)) {
            return Optional.of(Component.translatable("ouka.wrench.not_whole"));
        }
        // The far end of the line becomes the new base.
        Direction back = facing.getOpposite();
        // Part 6 of the old layout, along 3 level 0, is the new base once facing is reversed.
        BlockPos newBase = base.relative(facing, 3);
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (int part = 0; part < AssemblyLayout.PARTS; part++) {
            BlockPos cell = AssemblyLayout.cell(newBase, back, part);
            // Each cell keeps its own state but is renumbered from the new base and faces back.
            states.put(cell, level.getBlockState(cell)
                    .setValue(FACING, back).setValue(PART, part));
        }
        MachineMove.apply(level, this, base, newBase, states);
        return Optional.empty();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the base cell carries the block entity.
        return state.getValue(PART) == AssemblyLayout.BASE ? new AssemblyLineBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (state.getValue(PART) != AssemblyLayout.BASE) return null;
        // Both sides tick the base only; the client ticker drives animation from synced state.
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.ASSEMBLY_LINE,
                        (lvl, pos, s, be) -> AssemblyLineBlockEntity.clientTick(lvl, pos, s, be))
                : createTickerHelper(type, OukaBlockEntities.ASSEMBLY_LINE,
                        (lvl, pos, s, be) -> AssemblyLineBlockEntity.serverTick(lvl, pos, s, be));
    }

    /**
     * Whether a line can be placed with its base at {@code base}, else the reason.
     * Every cell of the footprint is checked.
     */
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        // Placement tests collision using the state each cell will get, so entities standing in
        // any cell refuse the whole line.
        BlockState part = defaultBlockState().setValue(FACING, facing);
        CollisionContext collision = CollisionContext.placementContext(context.getPlayer());
        for (BlockPos cell : AssemblyLayout.cells(base, facing)) {
            if (level.isOutsideBuildHeight(cell)) return Optional.of(Component.translatable("ouka.assembly.place.height"));
            if (!level.getWorldBorder().isWithinBounds(cell) || !level.getBlockState(cell).canBeReplaced(context)) {
                return Optional.of(Component.translatable("ouka.assembly.place.space"));
            }
            // Entities in the way also block placement.
            if (!level.isUnobstructed(part, cell, collision)) {
                return Optional.of(Component.translatable("ouka.assembly.place.occupied"));
            }
        }
        return Optional.empty();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        // Returning null cancels the placement; the item already reported the reason.
        if (placementProblem(context, context.getClickedPos(), facing).isPresent()) return null;
        return defaultBlockState().setValue(FACING, facing).setValue(PART, AssemblyLayout.BASE);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The base places the remaining cells.
        if (level instanceof ServerLevel server && state.getValue(PART) == AssemblyLayout.BASE) {
            Direction facing = state.getValue(FACING);
            for (int part = 1; part < AssemblyLayout.PARTS; part++) {
                server.setBlock(AssemblyLayout.cell(pos, facing, part),
                        state.setValue(PART, part), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
            // Neighbour updates are sent only once every cell is in place.
            for (BlockPos cell : AssemblyLayout.cells(pos, facing)) {
                server.updateNeighborsAt(cell, this);
                server.getBlockState(cell).updateNeighbourShapes(server, cell, Block.UPDATE_ALL);
            }
        }
    }

    /** Whether {@code state} is this machine's cell {@code part}, facing {@code facing}. */
    static boolean isPart(BlockState state, Direction facing, int part) {
        return state.getBlock() instanceof AssemblyLineBlock
                && state.getValue(FACING) == facing
                && state.getValue(PART) == part;
    }

    /** Whether every neighbour {@code state} leans on is this same machine. */
    static boolean neighboursIntact(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        int part = state.getValue(PART);

        for (Direction side : Direction.values()) {
            int expected = AssemblyLayout.neighbour(part, facing, side);
            if (expected < 0) continue;
            // A cell that finds any touching neighbour missing or wrong treats the machine as
            // broken.
            if (!isPart(level.getBlockState(pos.relative(side)), facing, expected)) return false;
        }
        return true;
    }

    /** Whole means every cell of {@code base} and {@code facing} exists and faces alike. */
    public static boolean isWhole(BlockGetter level, BlockPos base, Direction facing) {
        for (int part = 0; part < AssemblyLayout.PARTS; part++) {
            if (!isPart(level.getBlockState(AssemblyLayout.cell(base, facing, part)), facing, part)) return false;
        }
        return true;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        if (level.isClientSide()) return;
        // Removing one cell changes its neighbours, so breaking any cell spreads and takes down
        // the whole line.
        if (!neighboursIntact(level, pos, state)) level.removeBlock(pos, false);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // The removal itself happens in a scheduled tick.
        int expected = AssemblyLayout.neighbour(state.getValue(PART), state.getValue(FACING), direction);
        if (expected >= 0 && !isPart(neighbourState, state.getValue(FACING), expected)) {
            // updateShape may not change other blocks, so removal waits one tick and rechecks in
            // tick.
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

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // A player who prevents drops (creative) breaks the machine without its drop.
        if (!level.isClientSide() && player.preventsBlockDrops()
                && level.getBlockEntity(basePos(pos, state)) instanceof AssemblyLineBlockEntity line) {
            // Only the base carries the drop, so breaking any cell must reach it through basePos.
            line.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            // The server decides whether the item goes in.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof AssemblyLineBlockEntity line)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!line.accepts(server, stack)) {
            // Not accepted: fall through to the empty-hand interaction.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        int taken = line.insertByHand(server, stack);
        // Accepted but no room: the click is consumed so the empty-hand action does not also run.
        if (taken <= 0) {
            player.sendOverlayMessage(Component.translatable("ouka.assembly.full"));
            return InteractionResult.SUCCESS_SERVER;
        }
        // Creative players keep their stack; otherwise only what was actually taken is removed.
        if (!player.getAbilities().instabuild) stack.shrink(taken);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof AssemblyLineBlockEntity line)) {
            return InteractionResult.PASS;
        }
        // A click takes the output first; sneaking with no output takes the intake back.
        ItemStack made = line.takeOutput();
        if (made.isEmpty() && player.isShiftKeyDown()) {
            // Only sneaking with no output returns the intake, so a click never takes both.
            for (ItemStack returned : line.takeIntake()) give(server, player, returned);
            return InteractionResult.SUCCESS_SERVER;
        }
        if (!made.isEmpty()) {
            give(server, player, made);
            return InteractionResult.SUCCESS_SERVER;
        }
        // With nothing to hand back, a bare click opens the machine's menu.
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.openMenu(line);
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Give the player an item, dropping what does not fit. */
    static void give(ServerLevel server, Player player, ItemStack stack) {
        // Inventory add shrinks the stack by what fit; the rest is dropped at the player.
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.spawnAtLocation(server, stack);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block itself is not drawn by the block model.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING and PART index the table built at class load, covering every horizontal facing
        // and part.
        return OUTLINES.get(state.getValue(FACING))[state.getValue(PART)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every cell collides as a full block, whatever its outline.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // The line gives no support to blocks placed against it.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never path through the line, whose full-block collision differs from its outline.
        return false;
    }
}
