/*
 * Defines the 7x7x7 cryo core's block type on top of FootprintMachineBlock. It supplies the layout
 * and the PART property that numbers each cell, creates the block entity through newController,
 * and attaches tickers only on the controller cell. Item use on any cell resolves the controller
 * through basePos. It then either feeds coolant or falls back to the empty-hand path, where
 * openFrom opens the controller's menu on the server.
 */
package com.ralvivio.v1.industry.thermal;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.footprint.FootprintLayout;
import com.ralvivio.v1.industry.footprint.FootprintMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The 7x7x7 cryogenic thermal core. Clicks on any part open the controller GUI, and a coolant
 * used on any part is handed to the controller.
 *
 * <p>Only the controller block ticks: server-side for generation, client-side for the iris.
 */
public class CryoThermalCoreBlock extends FootprintMachineBlock {

    public static final int SIDE = 7;
    public static final FootprintLayout LAYOUT = new FootprintLayout(SIDE, SIDE, SIDE);
    /**
     * PART's range comes from the layout, so changing SIDE changes the set of valid part values.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0,
            LAYOUT.parts() - 1);

    public CryoThermalCoreBlock(Properties properties) {
        super(properties);
        // New placements default to part 0.
        registerDefaultState(stateDefinition.any().setValue(PART, 0));
    }

    @Override
    public MapCodec<CryoThermalCoreBlock> codec() {
        return simpleCodec(CryoThermalCoreBlock::new);
    }

    @Override
    protected FootprintLayout layout() {
        return LAYOUT;
    }

    @Override
    protected IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected @Nullable BlockEntity newController(BlockPos pos, BlockState state) {
        return new CryoThermalCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level,
            BlockState state, BlockEntityType<T> type) {
        // Non-controller cells get no ticker, so only one block entity runs per machine.
        if (!isController(state)) {
            return null;
        }
        // The client runs the iris animation and the server runs generation; the ServerLevel cast
        // holds because this branch is reached only when isClientSide is false.
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.CRYO_THERMAL_CORE,
                        (lvl, pos, st, be) -> be.clientTick())
                : createTickerHelper(type, OukaBlockEntities.CRYO_THERMAL_CORE,
                        (lvl, pos, st, be) -> be.tick((ServerLevel) lvl));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // If the controller's block entity is absent or of another type, the click is passed on.
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof CryoThermalCoreBlockEntity be)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            // The client only predicts the result: any item whose path maps to a coolant tier,
            // such as "blue_ice", shows success, even if the server later refuses it because the
            // core already holds coolant.
            return CryoThermalTuning.tierOf(BuiltInRegistries.ITEM
                    .getKey(stack.getItem()).getPath()) != null
                    ? InteractionResult.SUCCESS : InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // insertCoolant accepts a unit only when the core is empty, so exactly one item is
        // consumed on success.
        if (be.insertCoolant(stack)) {
            stack.consume(1, player);
            return InteractionResult.SUCCESS_SERVER;
        }
        // Anything not taken as coolant falls through to useWithoutItem, which opens the screen.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult openFrom(BlockState state, Level level, BlockPos pos,
            Player player) {
        // A non-server player or a missing controller returns SUCCESS without opening anything.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(basePos(pos, state)) instanceof CryoThermalCoreBlockEntity be) {
            serverPlayer.openMenu(be);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }
}
