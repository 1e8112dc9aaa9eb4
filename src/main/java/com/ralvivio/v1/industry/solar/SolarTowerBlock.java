/*
 * Defines the solar tower's multi-part block. LAYOUT fixes how many parts the frame has, and the
 * PART state property numbers them. newBaseEntity supplies the SolarTowerBlockEntity, and
 * getTicker hands out tickers only for the base state. Using any part bare-handed shows the base
 * entity's status as an overlay message, and placement failures report through the PLACE message
 * keys.
 */
package com.ralvivio.v1.industry.solar;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/// The solar tower's multi-part frame; the base part holds the [SolarTowerBlockEntity].
public class SolarTowerBlock extends PartMachineBlock {
    public static final PartLayout LAYOUT = PartLayout.centred(3, 3, 8);
    /**
     * Runs from 0 to one less than the layout's part count, so each part of LAYOUT gets its own
     * value and a change to LAYOUT resizes the range.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    /// Messages shown when the tower cannot be placed.
    private static final PlaceMessages PLACE = new PlaceMessages("ouka.solar.place.height", "ouka.solar.place.space", "ouka.solar.place.occupied");

    public SolarTowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SolarTowerBlock> codec() {
        // The codec rebuilds the block from its properties alone, so the block must keep no other
        // constructor state.
        return simpleCodec(SolarTowerBlock::new);
    }

    @Override
    protected PartLayout layout() {
        return LAYOUT;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new SolarTowerBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    // Only the base part ticks.
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state))
            return null;
        // Client and server get separate tickers, both bound to the SOLAR_TOWER entity type.
        return (level.isClientSide())
            ? createTickerHelper(type, OukaBlockEntities.SOLAR_TOWER, (tickLevel, tickPos, tickState, tickBe) -> SolarTowerBlockEntity.clientTick(tickLevel, tickPos, tickState, tickBe))
            : createTickerHelper(type, OukaBlockEntities.SOLAR_TOWER, (tickLevel, tickPos, tickState, tickBe) -> SolarTowerBlockEntity.serverTick(tickLevel, tickPos, tickState, tickBe));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            // The player may click any part of the frame, so basePos maps it to the base before
            // the entity lookup.
            if (level.getBlockEntity(basePos(pos, state)) instanceof SolarTowerBlockEntity tower) {
                player.sendOverlayMessage(tower.status(server));
                return InteractionResult.SUCCESS_SERVER;
            }
            // With no SolarTowerBlockEntity at the base, the use falls through.
            return InteractionResult.PASS;
        } else {
            // The client reports success without checking for the entity, and the server side
            // decides what the use does.
            return InteractionResult.SUCCESS;
        }
    }
}
