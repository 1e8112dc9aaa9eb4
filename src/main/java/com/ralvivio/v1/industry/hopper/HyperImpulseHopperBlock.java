/*
 * Keeps a push direction and a redstone lock flag in the block state, and leaves the moving of
 * items to its block entity, which only the server ticks. Placement turns the clicked face around
 * to get the direction and reads the redstone signal once. After that, neighbour changes keep the
 * flag in step with the signal. An empty main hand has two routes: the global use callback that
 * init registers catches a sneaking player and opens the block entity as a menu, and plain use
 * sends its status line. Comparators read a level that the block entity computes.
 */
package com.ralvivio.v1.industry.hopper;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The hyper impulse hopper of one {@link HopperTier}: pulls from above and pushes into the face it
 * points at (down or sideways, away from the face it was placed on). A redstone signal locks it.
 * An empty hand shows its status; a sneaking empty hand opens its filter.
 */
public class HyperImpulseHopperBlock extends BaseEntityBlock {
    /** Where the hopper pushes: down or one of the four sides, never up. */
    public static final EnumProperty<Direction> FACING =
            EnumProperty.create("facing", Direction.class, direction -> direction != Direction.UP);
    /** False while a redstone signal locks the hopper. */
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    /**
     * Fixed for each block instance; the codec reuses it so a decoded block keeps the same tier.
     */
    private final HopperTier tier;

    public HyperImpulseHopperBlock(HopperTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.DOWN).setValue(ENABLED, true));
    }

    @Override
    public MapCodec<HyperImpulseHopperBlock> codec() {
        // simpleCodec only supplies the properties, so the lambda closes over this block's tier
        // and each tier's codec rebuilds that tier.
        return simpleCodec(properties -> new HyperImpulseHopperBlock(this.tier, properties));
    }

    public HopperTier tier() {
        return tier;
    }

    /** Registers the sneaking empty-hand use that opens the hopper's filter. */
    public static void init() {
        // The callback sees every block use in the game, so openOnSneak does its own filtering and
        // answers PASS for anything outside its case.
        UseBlockCallback.EVENT.register(HyperImpulseHopperBlock::openOnSneak);
    }

    static InteractionResult openOnSneak(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Every check must hold: the main hand, not a spectator, sneaking, nothing in the main
        // hand, and the clicked block is a hopper of this class. Any miss answers PASS so that
        // normal use, such as the status message, goes ahead.
        if (hand != InteractionHand.MAIN_HAND || player.isSpectator() || !player.isSecondaryUseActive()
                || !player.getMainHandItem().isEmpty()
                || !(level.getBlockState(hit.getBlockPos()).getBlock() instanceof HyperImpulseHopperBlock)) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            // The client ends the use here with SUCCESS; the server's run of the same callback
            // opens the menu.
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(hit.getBlockPos()) instanceof HyperImpulseHopperBlockEntity hopper)) {
            return InteractionResult.PASS;
        }
        serverPlayer.openMenu(hopper);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ENABLED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the clicked face points back at the block placed against. Set on the
        // east side of a wall, the clicked face is east and the hopper faces west into the wall.
        // Set under a ceiling, the result would be up, which FACING does not allow, so it becomes
        // down.
        Direction facing = context.getClickedFace().getOpposite();
        // ENABLED is read from the current signal, so a hopper set down beside a powered block
        // starts locked without waiting for a neighbour change.
        return defaultBlockState()
                .setValue(FACING, facing == Direction.UP ? Direction.DOWN : facing)
                .setValue(ENABLED, !context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        // A signal of any strength from any side locks it.
        boolean enabled = !level.hasNeighborSignal(pos);
        // The state is written only on a real change, not on every neighbour update.
        // UPDATE_CLIENTS sends the new state to clients without notifying neighbours.
        if (enabled != state.getValue(ENABLED)) {
            level.setBlock(pos, state.setValue(ENABLED, enabled), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HyperImpulseHopperBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, and the helper returns null unless the type is this hopper's
        // block entity type.
        return level.isClientSide() ? null
                : createTickerHelper(type, OukaBlockEntities.HYPER_IMPULSE_HOPPER, HyperImpulseHopperBlockEntity::serverTick);
    }

    /** An empty hand shows what the hopper is doing. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The status is built only on the server; the client falls through to SUCCESS.
        if (level instanceof ServerLevel server && server.getBlockEntity(pos) instanceof HyperImpulseHopperBlockEntity hopper) {
            player.sendOverlayMessage(hopper.status());
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Returns 0, the lowest comparator level, when the block entity is missing.
        return level.getBlockEntity(pos) instanceof HyperImpulseHopperBlockEntity hopper ? hopper.comparatorSignal() : 0;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
