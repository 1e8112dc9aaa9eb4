package com.ralvivio.v1.industry.accelerator;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveBlock;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The tachyon accelerator: a frame set against a machine that speeds it up.
 *
 * <p>It points six ways along {@code FACING}, toward the machine it supports
 * on, and breaks when that support turns to air.
 */
public class TachyonAcceleratorBlock extends BaseEntityBlock {
    /** Aliased so {@code FACING} on the registered block is literally this property. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /**
     * What {@link #getStateForPlacement} decided, and why it declined if it did.
     *
     * <p>{@code toward} is {@code null} exactly when placement is refused;
     * {@code refusal} then names whether no machine was found or every one
     * found already carries a booster.
     */
    public record Placement(@Nullable Direction toward, @Nullable String refusal) {
    }

    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        for (Direction facing : Direction.values()) {
            // 8×8 across the face and 13 deep from the support side; frameBox turns the box to
            // each facing.
            SHAPES.put(facing, frameBox(facing, 4, 4, 0, 12, 12, 13));
        }
    }

    public TachyonAcceleratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<TachyonAcceleratorBlock> codec() {
        return simpleCodec(TachyonAcceleratorBlock::new);
    }

    /** Registers the sneak-right-click with an empty hand that opens the accelerator's menu. */
    public static void init() {
        UseBlockCallback.EVENT.register(TachyonAcceleratorBlock::openOnSneak);
    }

    static InteractionResult openOnSneak(
            Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Only a sneaking main-hand use with an empty hand opens the menu; anything else passes on
        // to normal handling.
        if (hand != InteractionHand.MAIN_HAND || player.isSpectator()
                || !player.isSecondaryUseActive() || !player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }

        BlockPos pos = hit.getBlockPos();
        if (!(level.getBlockState(pos).getBlock() instanceof TachyonAcceleratorBlock)) {
            return InteractionResult.PASS;
        }
        // On the client the click is reported as handled so the hand swings, while the server
        // opens the menu.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        if (!(server.getBlockEntity(pos) instanceof TachyonAcceleratorBlockEntity accelerator)) {
            return InteractionResult.PASS;
        }

        serverPlayer.openMenu(accelerator);
        // The success result stops other use handlers from also acting on this click.
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * A box given for a block facing north ({@code u}/{@code v} across the
     * face, {@code a} along the facing), turned to the given facing.
     */
    static VoxelShape frameBox(
            Direction facing, double u0, double v0, double a0, double u1, double v1, double a1) {
        return switch (facing) {
            case NORTH -> Block.box(u0, v0, a0, u1, v1, a1);
            // Facings opposite to NORTH mirror the depth as 16 − a, so the frame still sits
            // against the support face.
            case SOUTH -> Block.box(u0, v0, 16 - a1, u1, v1, 16 - a0);
            case WEST -> Block.box(a0, v0, u0, a1, v1, u1);
            case EAST -> Block.box(16 - a1, v0, u0, 16 - a0, v1, u1);
            // For vertical facings the depth runs along y, and the v coordinate moves to z.
            case DOWN -> Block.box(u0, a0, v0, u1, a1, v1);
            case UP -> Block.box(u0, 16 - a1, v0, u1, 16 - a0, v1);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Declining here means the block is not placed at all.
        Placement placement = placement(context);
        if (placement.toward() == null) {
            // A null state stops placement, so the item is not used up.
            return null;
        }

        return defaultBlockState().setValue(FACING, placement.toward());
    }

    /**
     * Where a new accelerator should point, if anywhere.
     *
     * <p>The block behind the clicked face is tried first, then the directions
     * in the order the player is looking. The first machine found that carries
     * no booster yet wins.
     */
    public static Placement placement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();

        // A LinkedHashSet keeps the first-seen order and drops the clicked-face direction when it
        // comes around again among the looking directions.
        Set<Direction> order = new LinkedHashSet<>();
        order.add(context.getClickedFace().getOpposite());
        for (Direction facing : context.getNearestLookingDirections()) {
            order.add(facing);
        }

        // Whether a machine was found but already carried a booster.
        boolean occupied = false;
        for (Direction facing : order) {
            BlockPos supportPos = clicked.relative(facing);
            BlockPos base = machineBase(level, supportPos);
            if (base == null) {
                continue;
            }

            // The position being placed is ignored, so a block already standing there does not
            // count against its own placement.
            if (!accelerated(level, base, clicked)) {
                return new Placement(facing, null);
            }

            // The search goes on to other directions; the flag only chooses which refusal message
            // is given.
            occupied = true;
        }

        // The refusal is only a translation key; getStateForPlacement uses just the facing.
        return new Placement(null, occupied
                ? "ouka.tachyon_accelerator.place.taken"
                : "ouka.tachyon_accelerator.place.no_machine");
    }

    /**
     * The base position of the machine occupying the support cell, if the
     * cell belongs to one whose base block entity can be overclocked.
     */
    static @Nullable BlockPos machineBase(LevelReader level, BlockPos supportPos) {
        if (!level.hasChunkAt(supportPos)) {
            return null;
        }

        BlockState support = level.getBlockState(supportPos);
        if (support.isAir()) {
            return null;
        }

        // A cell of a multi-block machine resolves to its base, which holds the block entity.
        BlockPos base = MachineParts.basePos(supportPos, support).immutable();
        // An unloaded base is treated as no machine rather than loading its chunk.
        if (!base.equals(supportPos) && !level.hasChunkAt(base)) {
            return null;
        }

        return level.getBlockEntity(base) instanceof Overclock.Holder ? base : null;
    }

    /**
     * Whether any cell of the machine already has an accelerator or overdrive
     * pointing into it, ignoring the given position.
     */
    static boolean accelerated(LevelReader level, BlockPos base, BlockPos ignore) {
        BlockState baseState = level.getBlockState(base);
        // Both checks depend on this list: neighbours inside the machine itself are skipped, and
        // so are unloaded neighbours.
        List<BlockPos> body = MachineParts.cells(base, baseState);

        for (BlockPos part : body) {
            for (Direction d : Direction.values()) {
                BlockPos panelPos = part.relative(d);
                if (panelPos.equals(ignore) || body.contains(panelPos)) {
                    continue;
                }

                if (!level.hasChunkAt(panelPos)) {
                    continue;
                }

                BlockState state = level.getBlockState(panelPos);
                boolean boosts = state.getBlock() instanceof TachyonAcceleratorBlock
                        || state.getBlock() instanceof TachyonOverdriveBlock;
                // A booster counts only when it faces into this cell; one beside the machine
                // facing elsewhere does not.
                if (boosts && state.getValue(FACING) == d.getOpposite()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos support = pos.relative(state.getValue(FACING));
        // An unloaded support counts as present.
        return !level.hasChunkAt(support) || !level.getBlockState(support).isAir();
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighborPos,
                                     BlockState neighborState, RandomSource random) {
        // Only a change on the support side can strand the block.
        if (direction == state.getValue(FACING) && !canSurvive(state, level, pos)) {
            // Returning air removes the block when its support is gone.
            return Blocks.AIR.defaultBlockState();
        }

        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirrorIn) {
        // Mirroring is done as a rotation of the facing, so it goes through the same rotate path.
        return state.rotate(mirrorIn.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE: the block model is not drawn; the frame is drawn by other means.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TachyonAcceleratorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) {
            // Both sides get a ticker, but client and server run separate tick methods.
            return createTickerHelper(type, OukaBlockEntities.TACHYON_ACCELERATOR,
                    (lvl, pos, st, be) -> TachyonAcceleratorBlockEntity.clientTick(lvl, pos, st, be));
        }

        return createTickerHelper(type, OukaBlockEntities.TACHYON_ACCELERATOR,
                (lvl, pos, st, be) -> TachyonAcceleratorBlockEntity.serverTick(lvl, pos, st, be));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand falls through to useWithoutItem. With an item held, the use passes on to
        // the item.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server
                && player instanceof ServerPlayer serverPlayer) {
            if (!(server.getBlockEntity(pos) instanceof TachyonAcceleratorBlockEntity accel)) {
                return InteractionResult.PASS;
            }

            // Without the right to change it, the player only sees its status.
            if (!player.mayBuild() || !server.mayInteract(player, pos)) {
                serverPlayer.sendOverlayMessage(accel.status());
                return InteractionResult.SUCCESS_SERVER;
            }

            accel.cycle();
            serverPlayer.sendOverlayMessage(Component.translatable(
                    "ouka.tachyon_accelerator.level", accel.percent(),
                    EnergyFormat.watts(accel.drawPerTick())));
            return InteractionResult.SUCCESS_SERVER;
        }

        // The client also reports success so the swing shows, while the server makes the change.
        return InteractionResult.SUCCESS;
    }
}
