/*
 * Flywheel storage built on StorageMachineBlockEntity, with a StorageCell sized by the FLYWHEEL
 * constants. Its fill level is fixed at 1, so charging never depends on loaded material. The
 * status line reads stored energy, capacity and charge percentage from the cell.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.power.PowerMath;
import com.ralvivio.v1.industry.heavy.power.StorageCell;
import com.ralvivio.v1.industry.heavy.power.StorageMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 飞轮储能：状态显示"储能/上限/储能率"，均读自 cell。
 */
public class IndustrialFlywheelStorageBlockEntity extends StorageMachineBlockEntity {

    public IndustrialFlywheelStorageBlockEntity(BlockPos pos, BlockState state) {
        // The cell's fill ceiling is 1, which matches fillNow, so the flywheel always counts as
        // fully filled.
        super(
            PowerBlockEntities.FLYWHEEL,
            Tier3B6Specs.FLYWHEEL,
            new StorageCell(Tier3B6Numbers.FLYWHEEL_CAPACITY, Tier3B6Numbers.FLYWHEEL_RATE, 1,
                    Tier3B6Numbers.FLYWHEEL_LEAK_DIVISOR),
            pos,
            state
        );
    }

    @Override
    protected int fillNow() {
        return 1;  // 固定满档（飞轮无配料概念）
    }

    @Override
    public Component status(ServerLevel level) {
        StorageCell cell = cell();
        // The percentage is the cell's permille divided by 10 with integer division, so 456
        // permille shows as 45.
        return Component.translatable(
            "ouka.heavy.power.flywheel.status",
            getBlockState().getBlock().getName(),
            stateText(),
            EnergyFormat.joules(cell.stored()),
            EnergyFormat.joules(cell.capacity()),
            PowerMath.permille(cell.stored(), cell.capacity()) / 10
        );
    }
}
