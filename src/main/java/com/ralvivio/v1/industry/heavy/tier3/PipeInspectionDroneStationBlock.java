/*
 * Defines the pipe inspection drone station as a standalone heavy block bound to
 * Tier3Specs.DRONE_STATION; its base cell holds a PipeInspectionDroneStationBlockEntity. A
 * right-click on any cell is forwarded to the base cell's entity on the server. Sneaking shows its
 * status line; otherwise a scan is requested and the station menu opens. Ticking runs only on the
 * base cell and is split into the client and server ticks of HeavyMachineBlockEntity.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyStandaloneBlock;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

/**
 * 管道巡检无人机站方块。潜行右键显示状态,普通右键申请扫描并打开面板;
 * 扫描逻辑见 {@link PipeInspectionDroneStationBlockEntity}。
 */
public class PipeInspectionDroneStationBlock extends HeavyStandaloneBlock {

    public static final PartLayout LAYOUT = Tier3Specs.DRONE_STATION.layout();
    /**
     * Part values span 0 to the layout's part count minus one, read from LAYOUT declared just
     * above.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public PipeInspectionDroneStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<PipeInspectionDroneStationBlock> codec() {
        return simpleCodec(PipeInspectionDroneStationBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.DRONE_STATION;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new PipeInspectionDroneStationBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base cells return no ticker, so only the entity that stores the scan state is
        // driven.
        if (!isBase(state)) {
            return null;
        }
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB4.DRONE_STATION,
                        (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntitiesB4.DRONE_STATION,
                        (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, or for a player that is not a server player, the click reports success
        // without touching state; the server side does the real work.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos base = basePos(pos, state);
        // A click on any cell resolves to the base position. If that position is not loaded or
        // holds no station entity, the click passes on.
        if (!server.isLoaded(base) || !(server.getBlockEntity(base) instanceof PipeInspectionDroneStationBlockEntity station)) {
            return InteractionResult.PASS;
        }
        if (player.isSecondaryUseActive()) {
            serverPlayer.sendOverlayMessage(station.status(server));
            return InteractionResult.SUCCESS_SERVER;
        }
        // The result of requestScan is ignored, so the menu opens even when a scan is already
        // running or queued.
        station.requestScan();
        serverPlayer.openMenu(station);
        return InteractionResult.SUCCESS_SERVER;
    }
}
