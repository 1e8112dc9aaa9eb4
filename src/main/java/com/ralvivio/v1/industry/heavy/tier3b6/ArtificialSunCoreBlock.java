/*
 * Provides the block for every part of the artificial sun multiblock. Each placed block carries a
 * PART index from the shared sun layout and a LIT flag, and only the base part ticks.
 * Right-clicking any part with deuterium cells or He-3 canisters finds the base position and
 * pushes the stack into that base entity's fuel slots, then shows the player its status. Other
 * clicks fall through to the plain use path, which opens the sun menu unless the player is
 * sneaking. LIT is never changed here; the base entity sets it on the CORE_PART block.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.heavy.power.PowerMachineBlock;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The artificial sun multiblock. Fuel is fed by hand: right-click with
 * deuterium cells and He-3 canisters.
 */
public class ArtificialSunCoreBlock extends PowerMachineBlock {

    public static final PartLayout LAYOUT = Tier3B6Specs.SUN.layout();
    /**
     * The range 0 to parts() - 1 gives one value per layout position. It reads LAYOUT during
     * static initialisation, so LAYOUT must stay declared above it, as it must for CORE_PART.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final int LIGHT = 15;
    /** The part three blocks above the base, which carries the lit state. */
    public static final int CORE_PART = LAYOUT.part(0, 0, 3);

    public ArtificialSunCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start unlit, and only the base entity's light sync turns LIT on.
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    public MapCodec<ArtificialSunCoreBlock> codec() {
        return simpleCodec(ArtificialSunCoreBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3B6Specs.SUN;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Adds LIT after whatever the parent registers. Without it, the constructor's
        // setValue(LIT, ...) would fail, because the property would not be part of the state
        // definition.
        builder.add(LIT);
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new ArtificialSunCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base parts get no ticker, so the machine logic runs once per multiblock, at the
        // base.
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, PowerBlockEntities.SUN_CORE,
                        (l, p, s, entity) -> HeavyMachineBlockEntity.clientTick(l, p, s, entity))
                : createTickerHelper(type, PowerBlockEntities.SUN_CORE,
                        (l, p, s, entity) -> HeavyMachineBlockEntity.serverTick(l, p, s, entity));
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Every part runs the broken-structure check on random ticks, not only the base.
        removeIfBroken(level, pos, state);
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(OukaItems.DEUTERIUM_CELL) && !stack.is(OukaItems.HELIUM_3_CANISTER)) {
            // Any other item returns TRY_WITH_EMPTY_HAND, so the game retries as an empty-hand
            // use, which reaches the menu path below.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client only reports success. Fuel moves on the server alone.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        BlockPos base = basePos(pos, state);
        // Checking isLoaded first keeps a click on an edge part from reaching into an unloaded
        // chunk for the base entity.
        if (!server.isLoaded(base)) return InteractionResult.PASS;
        if (!(server.getBlockEntity(base) instanceof ArtificialSunCoreBlockEntity sun)) {
            return InteractionResult.PASS;
        }
        // loadFuel shrinks the player's stack in place by the number of items moved. When the slot
        // is full nothing moves, but the status message is still shown.
        sun.loadFuel(stack);
        player.sendOverlayMessage(sun.status(server));
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult use(ServerLevel server, ServerPlayer player,
                                    HeavyMachineBlockEntity machine, BlockState state) {
        // Sneaking skips the menu and leaves the click to the parent's handling.
        if (machine instanceof ArtificialSunCoreBlockEntity sun && !player.isSecondaryUseActive()) {
            player.openMenu(sun);
            return InteractionResult.SUCCESS_SERVER;
        }
        return super.use(server, player, machine, state);
    }
}
