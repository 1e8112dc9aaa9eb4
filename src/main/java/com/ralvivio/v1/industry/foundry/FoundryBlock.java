/*
 * Implements each part of a 36-block foundry; every part stores the shared facing and its own part
 * number, and FoundryLayout maps between a part's position and the base's position. Placing the
 * base checks every cell and then fills in the other 35 parts. Any part whose expected neighbours
 * go missing removes itself, so the break spreads through the whole structure. Clicks, wrench
 * reversal and creative-mode breaking on any part are resolved to the base block entity through
 * basePos. Only the base ticks and holds inventory.
 */
package com.ralvivio.v1.industry.foundry;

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
 * One part of the 36-block foundry multiblock. Only the base part carries the
 * block entity; every part's outline covers the whole structure, so a click
 * anywhere on the machine reaches it.
 */
public class FoundryBlock extends BaseEntityBlock implements Reversible {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /** Which cell of the structure this part occupies. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 35);

    /**
     * Outline table indexed by facing and then part number, built once so getShape is a plain
     * lookup.
     */
    private static final Map<Direction, VoxelShape[]> OUTLINES = new EnumMap<>(Direction.class);

    static {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            VoxelShape[] parts = new VoxelShape[36];
            for (int part = 0; part < 36; part++) {
                // Using BlockPos.ZERO as the part's own position makes the result the offset from
                // this part to the base.
                BlockPos base = FoundryLayout.base(BlockPos.ZERO, direction, part);
                // The box spans the base column plus one block on each side in x and z, and four
                // blocks up, in 16-pixel units relative to this part. For the base itself the
                // offset is zero, so the box runs from (-16,0,-16) to (32,64,32): a 3×4×3 volume
                // with the base at the bottom centre.
                parts[part] = Block.box(16 * (base.getX() - 1), 16 * base.getY(),
                        16 * (base.getZ() - 1), 16 * (base.getX() + 2),
                        16 * (base.getY() + 4), 16 * (base.getZ() + 2));
            }
            OUTLINES.put(direction, parts);
        }
    }

    public FoundryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The base part number is the default, because an item placing this block goes through
        // getStateForPlacement, which also sets the base part.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, FoundryLayout.BASE));
    }

    @Override
    public MapCodec<FoundryBlock> codec() {
        return simpleCodec(FoundryBlock::new);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // PART stays as it is because part numbers are relative to FACING, so rotating the facing
        // rotates the whole layout.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is turned into the rotation it implies for the current facing, which keeps
        // FACING a horizontal direction.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /** Position of the base part of the structure the part at {@code pos} belongs to. */
    public static BlockPos basePos(BlockPos pos, BlockState state) {
        return FoundryLayout.base(pos, state.getValue(FACING), state.getValue(PART));
    }

    @Override
    public Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        BlockPos base = basePos(pos, state);
        // Reversal refuses a broken structure and returns the message for the wrench to show; an
        // empty Optional means it succeeded.
        if (!isWhole(level, base, facing)) {
            return Optional.of(Component.translatable("ouka.wrench.not_whole"));
        }
        // The base position stays fixed and the layout is rebuilt around it facing the other way,
        // so cells in front become cells behind.
        Direction back = facing.getOpposite();
        // A LinkedHashMap keeps the new states in part order 0 to 35 when they are passed to
        // MachineMove.apply.
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (int part = 0; part < 36; part++) {
            BlockPos cell = FoundryLayout.cell(base, back, part);
            BlockState existing = level.getBlockState(cell);
            // Each new state starts from whatever block is at the target cell now, and only FACING
            // and PART are overwritten.
            states.put(cell, existing.setValue(FACING, back).setValue(PART, part));
        }
        MachineMove.apply(level, this, base, base, states);
        return Optional.empty();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Other parts have no block entity, so callers always look it up at basePos.
        return state.getValue(PART) == FoundryLayout.BASE ? new FoundryBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (state.getValue(PART) != FoundryLayout.BASE) {
            return null;
        }
        // Both sides tick the base entity, with separate client and server logic selected here by
        // the level side.
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.FOUNDRY, (tickLevel, tickPos, tickState, blockEntity) -> FoundryBlockEntity.clientTick(tickLevel, tickPos, tickState, blockEntity))
                : createTickerHelper(type, OukaBlockEntities.FOUNDRY, (tickLevel, tickPos, tickState, blockEntity) -> FoundryBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity));
    }

    /**
     * Why a foundry facing {@code facing} cannot stand at {@code base}, if anything
     * stops it: every cell must be in height, inside the border, replaceable and
     * unobstructed.
     */
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        // The state tested for obstruction keeps the default base part number, because only its
        // collision box matters and every part collides as a full block.
        BlockState part = defaultBlockState().setValue(FACING, facing);
        CollisionContext collision = CollisionContext.placementContext(context.getPlayer());
        // Cells are checked in the order cells() returns, and the first failing cell decides which
        // message comes back.
        for (BlockPos cell : FoundryLayout.cells(base, facing)) {
            // Build height is checked before the border and replaceability, so a cell that is too
            // high reports height and not space.
            if (level.isOutsideBuildHeight(cell)) {
                return Optional.of(Component.translatable("ouka.foundry.place.height"));
            }
            if (!level.getWorldBorder().isWithinBounds(cell)
                    || !level.getBlockState(cell).canBeReplaced(context)) {
                return Optional.of(Component.translatable("ouka.foundry.place.space"));
            }
            if (!level.isUnobstructed(part, cell, collision)) {
                return Optional.of(Component.translatable("ouka.foundry.place.occupied"));
            }
        }
        return Optional.empty();
    }

    /** The foundry faces back towards the player placing it. */
    public static Direction facingFor(BlockPlaceContext context) {
        return context.getHorizontalDirection().getOpposite();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = facingFor(context);
        // Returning null cancels the placement, so the item is not used when any cell fails.
        if (placementProblem(context, context.getClickedPos(), facing).isPresent()) {
            return null;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(PART, FoundryLayout.BASE);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Fill in the other parts around the placed base, then update the
        // neighbours and shapes of every cell once the whole structure stands.
        if (!(level instanceof ServerLevel server) || state.getValue(PART) != FoundryLayout.BASE) {
            return;
        }
        Direction facing = state.getValue(FACING);
        // The base is skipped because it is already placed; this loop sets the other 35 parts.
        for (int part = 0; part < 36; part++) {
            if (part == FoundryLayout.BASE) {
                continue;
            }
            // Without UPDATE_NEIGHBORS and with UPDATE_KNOWN_SHAPE, parts placed early do not
            // receive neighborChanged or updateShape while later cells are still empty, which
            // would make them remove themselves.
            server.setBlock(FoundryLayout.cell(pos, facing, part), state.setValue(PART, part), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // With every cell standing, this single pass sends the neighbour and shape updates that
        // the flags above held back.
        for (BlockPos cell : FoundryLayout.cells(pos, facing)) {
            server.updateNeighborsAt(cell, this);
            BlockState cellState = server.getBlockState(cell);
            cellState.updateNeighbourShapes(server, cell, Block.UPDATE_ALL);
        }
    }

    /** Whether {@code state} is the given part of a foundry facing {@code facing}. */
    static boolean isPart(BlockState state, Direction facing, int part) {
        return state.getBlock() instanceof FoundryBlock
                && state.getValue(FACING) == facing
                && state.getValue(PART) == part;
    }

    /** Whether every part the layout expects beside this one is still there. */
    static boolean neighboursIntact(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        int part = state.getValue(PART);
        // FoundryLayout.neighbour gives a negative number for sides that face outside the
        // structure, and those sides are not checked.
        for (Direction side : Direction.values()) {
            int expected = FoundryLayout.neighbour(part, facing, side);
            if (expected >= 0 && !isPart(level.getBlockState(pos.relative(side)), facing, expected)) {
                return false;
            }
        }
        return true;
    }

    /** Whether every part of the machine is still in place. */
    public static boolean isWhole(BlockGetter level, BlockPos base, Direction facing) {
        for (int part = 0; part < 36; part++) {
            // Cells are checked in part order, and the check stops at the first mismatch.
            if (!isPart(level.getBlockState(FoundryLayout.cell(base, facing, part)), facing, part)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        // A part whose neighbours are gone removes itself, so breaking one takes the rest.
        if (!level.isClientSide() && !neighboursIntact(level, pos, state)) {
            // The false argument is the moving flag. Removing this block notifies the parts next
            // to it, which then fail the same check, so the removal spreads through the structure.
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess ticks,
            BlockPos pos,
            Direction direction,
            BlockPos neighbourPos,
            BlockState neighbourState,
            RandomSource random
    ) {
        // A missing neighbour part schedules removal for the next tick instead of removing now.
        int expected = FoundryLayout.neighbour(state.getValue(PART), state.getValue(FACING), direction);
        // Only the side that changed is checked here, against the part number the layout expects
        // on that side.
        if (expected >= 0 && !isPart(neighbourState, state.getValue(FACING), expected)) {
            // The delay of 1 lets tick check all neighbours again, so a part comes back only if
            // its neighbour is still wrong one tick later.
            ticks.scheduleTick(pos, this, 1);
        }
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // This repeats the full neighbour check, so a gap that was filled before the tick keeps
        // the part.
        if (!neighboursIntact(level, pos, state)) {
            level.removeBlock(pos, false);
        }
    }

    /** A player who prevents block drops also keeps the foundry's contents from dropping. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Any part can be the one broken, so the base entity is found through basePos and told not
        // to drop its contents.
        if (!level.isClientSide() && player.preventsBlockDrops()
                && level.getBlockEntity(basePos(pos, state)) instanceof FoundryBlockEntity foundry) {
            foundry.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!(level instanceof ServerLevel server)) {
            // The client does not see the block entity, so it only predicts: an empty hand moves
            // on to useWithoutItem, and a held item counts as used.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.SUCCESS;
        }
        // The block entity decides what it accepts; anything else falls through to a bare hand.
        if (level.getBlockEntity(basePos(pos, state)) instanceof FoundryBlockEntity foundry && foundry.accepts(server, stack)) {
            // insertByHand returns how many items it took, and zero or less means the foundry
            // accepted this kind of item but had no room.
            int taken = foundry.insertByHand(server, stack);
            if (taken <= 0) {
                // Accepted but full: say so.
                player.sendOverlayMessage(Component.translatable("ouka.foundry.full"));
                return InteractionResult.SUCCESS_SERVER;
            }
            if (!player.getAbilities().instabuild) {
                // In creative mode the items are added without being taken from the held stack.
                stack.shrink(taken);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        // Items the foundry does not accept fall through, so the click acts like an empty-hand
        // use.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof FoundryBlockEntity foundry)) {
            return InteractionResult.PASS;
        }
        // Output is taken first, so sneaking with output ready still hands over the output and
        // leaves the charge.
        ItemStack made = foundry.takeOutput();
        // Example: empty output with sneak returns the charge; empty output without sneak shows
        // status; any output is given whatever the sneak state.
        if (made.isEmpty() && player.isShiftKeyDown()) {
            // Sneaking with no output to take gives back the charge instead.
            for (ItemStack back : foundry.takeCharge()) {
                give(server, player, back);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        if (!made.isEmpty()) {
            give(server, player, made);
        } else {
            // Nothing to take: show the foundry's status.
            player.sendOverlayMessage(foundry.status(server));
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    private static void give(ServerLevel server, Player player, ItemStack stack) {
        // Inventory.add shrinks the stack by what fits, so only the remainder is dropped at the
        // player's position.
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.spawnAtLocation(server, stack);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every part returns the outline of the whole structure, so the highlight and click area
        // are the same wherever the player aims.
        return OUTLINES.get(state.getValue(FACING))[state.getValue(PART)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision stays one block per cell, while the outline covers the whole machine.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // With an empty support shape, blocks that need a supporting face cannot attach to any
        // part.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType) {
        // Mobs never plan a path through any part.
        return false;
    }
}
