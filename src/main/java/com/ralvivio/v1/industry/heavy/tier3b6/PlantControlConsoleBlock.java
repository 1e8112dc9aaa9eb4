/*
 * Block class for the plant control console multiblock. It uses the same pattern of part index,
 * base-only block entity and base-only ticker. Its use handler receives the server level and the
 * machine entity. If that entity is a console, a sneaking use toggles the plant-wide pause and
 * reports the new state in an overlay, and a plain use opens the console's menu. Any other entity
 * falls back to the parent's use handling.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.heavy.power.PowerMachineBlock;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/**
 * 中控台：右键打开菜单；潜行+右键切换全厂暂停。
 */
public class PlantControlConsoleBlock extends PowerMachineBlock {

    public static final PartLayout LAYOUT = Tier3B6Specs.CONSOLE.layout();
    /**
     * The range follows the CONSOLE layout's part count.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public PlantControlConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<PlantControlConsoleBlock> codec() {
        return simpleCodec(PlantControlConsoleBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3B6Specs.CONSOLE;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new PlantControlConsoleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
        Level level,
        BlockState state,
        BlockEntityType<T> type
    ) {
        // Only the base gets a ticker, and it uses the CONSOLE entity type on both sides.
        if (!isBase(state)) {
            return null;
        }
        return level.isClientSide()
            ? createTickerHelper(type, PowerBlockEntities.CONSOLE, HeavyMachineBlockEntity::clientTick)
            : createTickerHelper(type, PowerBlockEntities.CONSOLE, HeavyMachineBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult use(
        ServerLevel level,
        ServerPlayer player,
        HeavyMachineBlockEntity machine,
        BlockState state
    ) {
        // If the resolved machine is not a console, the parent's normal use applies.
        if (!(machine instanceof PlantControlConsoleBlockEntity console)) {
            return super.use(level, player, machine, state);
        }
        // Secondary use means the player is sneaking. The toggle is given the current game time
        // along with the level.
        if (player.isSecondaryUseActive()) {
            // 切换全厂暂停/恢复
            console.toggleMasterPause(level, level.getGameTime());
            // pausedAll is read after the toggle, so the message reports the new state.
            player.sendOverlayMessage(
                console.pausedAll()
                    ? Component.translatable("ouka.heavy.power.console.paused_all")
                    : Component.translatable("ouka.heavy.power.console.resumed_all")
            );
            return InteractionResult.SUCCESS_SERVER;
        }
        // The console entity itself is passed as the menu provider.
        player.openMenu(console);
        return InteractionResult.SUCCESS_SERVER;
    }
}
