/*
 * Each of the 27 cells of a 3x3x3 beacon is one of these blocks, and its PART property records
 * which cell it is. Placement checks all 27 cells from the clicked cell, then setPlacedBy fills in
 * the other 26 and hands the placer to the block entity, which only the centre cell has. The cube
 * holds itself together: when a neighbour changes, a part re-checks its six neighbours and removes
 * itself if any expected part is missing, and each removal sets off the same check in the next
 * part. Repair, terminal and drop handling all find the centre block entity from a part's position
 * and index.
 */
package com.ralvivio.v1.common.beacon;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.common.net.OpenTerminalPayload;
import com.ralvivio.v1.common.net.OukaServerNetworking;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class OukaBeaconBlock extends BaseEntityBlock {

    /**
     * Items that can be used to repair a beacon.
     */
    public static final TagKey<Item> REPAIRS = TagKey.create(Registries.ITEM,
            OukaMod.id("beacon_repair"));

    /**
     * Flat index of this cell in the 3x3x3 cube, as laid out by {@link BeaconGeometry}.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, BeaconGeometry.PARTS - 1);

    /** Outline for each part: the whole cube, offset so it lines up from that part's cell. */
    private static final VoxelShape[] OUTLINES = new VoxelShape[BeaconGeometry.PARTS];

    static {
        // Each outline is the whole 48x48x48 cube, shifted by the part's offset; the centre, index
        // 13 with offset (0,1,0), gets box(-16,-16,-16, 32,32,32), and index 0 with offset
        // (-1,0,-1) gets box(0,0,0, 48,48,48).
        for (int part = 0; part < BeaconGeometry.PARTS; part++) {
            int dx = BeaconGeometry.dx(part);
            int dy = BeaconGeometry.dy(part);
            int dz = BeaconGeometry.dz(part);
            OUTLINES[part] = Block.box(16 * (-1 - dx), 16 * -dy, 16 * (-1 - dz),
                    16 * (2 - dx), 16 * (3 - dy), 16 * (2 - dz));
        }
    }

    /**
     * The kind decides which block entity type is built and ticked, and which parts count as
     * belonging; isPart compares it, so parts of different kinds never join one cube.
     */
    private final BeaconKind kind;

    public OukaBeaconBlock(Properties properties) {
        this(properties, BeaconKind.OUKA);
    }

    public OukaBeaconBlock(Properties properties, BeaconKind kind) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(PART, BeaconGeometry.CENTRE));
    }

    @Override
    public MapCodec<OukaBeaconBlock> codec() {
        // The codec captures this instance's kind, so a block rebuilt from it keeps the same kind.
        return simpleCodec(properties -> new OukaBeaconBlock(properties, this.kind));
    }

    public BeaconKind kind() {
        return kind;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Non-centre parts have no block entity; other methods reach the centre one through
        // BeaconGeometry.centre.
        if (state.getValue(PART) != BeaconGeometry.CENTRE) {
            return null;
        }
        // Only the centre cell carries a block entity, built for this beacon's kind.
        return kind == BeaconKind.HALO
                ? new OukaBeaconBlockEntity(pos, state, BeaconKind.HALO)
                : new OukaBeaconBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, and only the centre cell; createTickerHelper yields null unless
        // the entity type matches the one for this kind.
        if (level.isClientSide() || state.getValue(PART) != BeaconGeometry.CENTRE) {
            return null;
        }
        BlockEntityType<OukaBeaconBlockEntity> expected = kind == BeaconKind.HALO
                ? OukaBlockEntities.HALO_BEACON
                : OukaBlockEntities.OUKA_BEACON;
        return createTickerHelper(type, expected, OukaBeaconBlockEntity::serverTick);
    }

    // The parts are not drawn through the block model.
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every part reports the full-cube outline, so the whole beacon highlights as one block
        // from any cell.
        return OUTLINES[state.getValue(PART)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision stays one full block per cell, unlike the outline, so entities collide cell by
        // cell.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty support shape means no face of a part counts as sturdy support for other
        // blocks.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    /**
     * Why a beacon cannot be placed with its bottom-centre cell at {@code bottomCentre}, or nothing if it can.
     *
     * <p>Every one of the 27 cells has to be within build height, inside the world border, replaceable and
     * unobstructed.
     */
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos bottomCentre) {
        // Cells are checked in index order and the first failure is returned, so the message
        // describes the first bad cell; for each cell the order is build height, border,
        // replaceable, then unobstructed.
        Level level = context.getLevel();
        BlockState part = defaultBlockState();
        CollisionContext collision = CollisionContext.placementContext(context.getPlayer());

        for (BlockPos cell : BeaconGeometry.parts(bottomCentre)) {
            if (level.isOutsideBuildHeight(cell)) {
                return Optional.of(Component.translatable("ouka.beacon.place.height"));
            }
            if (!level.getWorldBorder().isWithinBounds(cell)) {
                return Optional.of(Component.translatable("ouka.beacon.place.space"));
            }
            if (!level.getBlockState(cell).canBeReplaced(context)) {
                return Optional.of(Component.translatable("ouka.beacon.place.space"));
            }
            // isUnobstructed tests the part's collision shape, a full block, so an entity standing
            // in any of the 27 cells blocks placement.
            if (!level.isUnobstructed(part, cell, collision)) {
                return Optional.of(Component.translatable("ouka.beacon.place.occupied"));
            }
        }
        return Optional.empty();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked cell becomes the centre, so the bottom-centre is the cell below it.
        BlockPos bottomCentre = context.getClickedPos().below();
        // Returning null from getStateForPlacement makes the placement fail, so nothing is placed.
        if (placementProblem(context, bottomCentre).isPresent()) {
            return null;
        }
        return defaultBlockState().setValue(PART, BeaconGeometry.CENTRE);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // On the client only the superclass runs; the cube is built on the server alone.
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        // pos is the centre cell. Lay out the other parts without neighbour updates, then update the
        // neighbours of every cell once the whole cube stands, and finally hand the owner to the block entity.
        BlockPos bottomCentre = BeaconGeometry.bottomCentre(pos, BeaconGeometry.CENTRE);
        List<BlockPos> cells = BeaconGeometry.parts(bottomCentre);

        // The centre is already placed and is skipped; if the placed state were another part, all
        // 27 cells, pos included, would be overwritten.
        for (int index = 0; index < BeaconGeometry.PARTS; index++) {
            if (index == BeaconGeometry.CENTRE && state.getValue(PART) == BeaconGeometry.CENTRE) {
                continue;
            }
            // These flags send the change to clients but make no neighbour or shape updates, so
            // half-built parts do not see missing neighbours and remove themselves.
            server.setBlock(cells.get(index), defaultBlockState().setValue(PART, index),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }

        // Only now, with every cell standing, are neighbours and shapes updated, so each part's
        // neighbour check passes.
        for (BlockPos cell : cells) {
            server.updateNeighborsAt(cell, this);
            server.getBlockState(cell).updateNeighbourShapes(server, cell, Block.UPDATE_ALL);
        }

        // The owner is the placer's UUID only when the placer is a Player; otherwise null is
        // passed.
        if (server.getBlockEntity(pos) instanceof OukaBeaconBlockEntity beacon) {
            beacon.assembled(server, placer instanceof Player player ? player.getUUID() : null);
        }
    }

    /**
     * Steps that leave the cube are skipped, so only in-cube neighbours are checked: bottom corner
     * index 0 checks east (index 1), up (index 3) and south (index 9).
     */
    static boolean neighboursIntact(BlockGetter level, BlockPos pos, int index, BeaconKind kind) {
        for (Direction direction : Direction.values()) {
            int expected = BeaconGeometry.neighbour(index, direction);
            if (expected < 0) {
                continue;
            }
            if (!isPart(level.getBlockState(pos.relative(direction)), expected, kind)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the OUKA beacon whose centre cell is {@code centre} is all standing: all 27 cells, every one
     * of them a part of that kind at its own index.
     */
    public static boolean isWhole(BlockGetter level, BlockPos centre) {
        // Defaults to the OUKA kind; use the three-argument form for other kinds.
        return isWhole(level, centre, BeaconKind.OUKA);
    }

    public static boolean isWhole(BlockGetter level, BlockPos centre, BeaconKind kind) {
        // centre is taken to be the CENTRE cell, so the bottom-centre is found from index 13.
        List<BlockPos> cells = BeaconGeometry.parts(BeaconGeometry.bottomCentre(centre, BeaconGeometry.CENTRE));
        for (int index = 0; index < BeaconGeometry.PARTS; index++) {
            if (!isPart(level.getBlockState(cells.get(index)), index, kind)) {
                return false;
            }
        }
        return true;
    }

    static boolean isPart(BlockState state, int index, BeaconKind kind) {
        // A cell matches only if it is this block class, of the same kind, at exactly the expected
        // index.
        return state.getBlock() instanceof OukaBeaconBlock block && block.kind == kind && state.getValue(PART) == index;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        if (level.isClientSide()) {
            return;
        }

        // A part whose neighbouring parts are missing removes itself; its own neighbours then notice in turn.
        int index = state.getValue(PART);
        // removeBlock itself notifies the neighbours, so adjacent parts run this check in turn and
        // the cube comes down cell by cell.
        if (!neighboursIntact(level, pos, index, kind)) {
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // A neighbour that is no longer the expected part is handled on the next tick rather than inside
        // the shape update.
        int index = state.getValue(PART);
        int expected = BeaconGeometry.neighbour(index, direction);
        // The tick comes one tick later and re-checks all six neighbours, so a neighbour that is
        // correct again by then does not remove this part.
        if (expected >= 0 && !isPart(neighbourState, expected, kind)) {
            ticks.scheduleTick(pos, this, 1);
        }
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!neighboursIntact(level, pos, state.getValue(PART), kind)) {
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // An item from the repair tag repairs a beacon of this kind
        if (stack.is(REPAIRS) && level instanceof ServerLevel server) {
            // The centre is found from this part's position and index; a block entity of another
            // kind is not repaired.
            if (server.getBlockEntity(BeaconGeometry.centre(pos, state.getValue(PART))) instanceof OukaBeaconBlockEntity be && be.kind() == kind) {
                be.repair();
                // Consume the item unless the player has infinite materials
                if (!player.hasInfiniteMaterials()) {
                    // The item is used up only when the player lacks infinite materials, such as
                    // in creative mode.
                    stack.shrink(1);
                }
                server.playSound(
                        null,
                        pos,
                        SoundEvents.ANVIL_USE,
                        SoundSource.BLOCKS,
                        0.8f,
                        1.2f);
                return InteractionResult.SUCCESS;
            }
            // TRY_WITH_EMPTY_HAND passes the click on to useWithoutItem, so a failed repair still
            // opens the terminal.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Non-repair items, and any item on the client, also fall through to useWithoutItem.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server
                && player instanceof ServerPlayer serverPlayer
                && server.getBlockEntity(BeaconGeometry.centre(pos, state.getValue(PART))) instanceof OukaBeaconBlockEntity be) {
            // The payload carries the centre position and whether this player may tune, decided on
            // the server by mayTune.
            ServerPlayNetworking.send(serverPlayer,
                    new OpenTerminalPayload(be.getBlockPos(), OukaServerNetworking.mayTune(serverPlayer, be)));
            // Play terminal-open sound
            OukaSounds.toPlayer(serverPlayer,
                    OukaSounds.TERMINAL_OPEN,
                    SoundSource.BLOCKS, 0.7f, 1.0f);
        }
        // SUCCESS is returned on both sides even when no block entity was found, so the click is
        // always consumed.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // When the breaking player prevents block drops, the centre block entity is told to
        // suppress its drop, whichever part was broken; this happens only on the server.
        if (!level.isClientSide() && player.preventsBlockDrops() && level.getBlockEntity(BeaconGeometry.centre(pos,
                state.getValue(PART))) instanceof OukaBeaconBlockEntity be) {
            be.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
