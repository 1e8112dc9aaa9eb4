/*
 * Each server work step reads the grid report at the tower's position, records the water delivered
 * and how many towers share that network, and recomputes the water this tower offers to heat
 * sources through WaterRecycle. The offer is zeroed before any check, so a step that ends paused,
 * in standby or unpowered leaves nothing on offer. Heat sources read offerWater and report their
 * draws through waterTaken, which adds to a running total. The status line shows the last offer,
 * delivery and tower count, and shows power draw only while working.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyState;
import com.ralvivio.v1.industry.heavy.power.PowerMath;
import com.ralvivio.v1.industry.heavy.power.TowerShare;
import com.ralvivio.v1.industry.heavy.power.WaterRecycle;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 冷却塔：工作时按网络送达水量与共享塔数分摊，经 {@link WaterRecycle} 算出冷却供水并写入
 * {@link #offerWater}；热源取水时调 {@link #waterTaken} 累计。
 */
public class CoolingTowerBlockEntity extends HeavyMachineBlockEntity {

    /**
     * Water on offer from the latest work step; it is non-zero only when that step reached
     * WORKING.
     */
    private long offer;
    /**
     * Running total of water drawn by heat sources; it only grows, because negative reports add
     * zero.
     */
    private long taken;
    /**
     * Kept only for the status line.
     */
    private long lastDelivered;
    /**
     * Starts at 1, so a status read before the first work step shows one tower.
     */
    private int lastTowers = 1;

    public CoolingTowerBlockEntity(BlockPos pos, BlockState state) {
        super(PowerBlockEntities.COOLING_TOWER, Tier3B6Specs.TOWER, pos, state);
    }

    @Override
    public long offerWater() {
        return offer;
    }

    @Override
    public void waterTaken(long millibuckets) {
        // Negative amounts are clamped first, so waterTaken(-5) adds 0; the sum goes through
        // PowerMath.add rather than plain +.
        taken = PowerMath.add(taken, Math.max(0, millibuckets));
    }

    /** 累计的被抽水量。 */
    public long taken() {
        return taken;
    }

    @Override
    protected void work(ServerLevel level, long now) {
        GridService.NetworkReport network = GridService.reportAt(level, worldPosition);
        // Without a network report, delivered is 0, which leads to STANDBY below, and the share
        // count falls back to 1.
        long delivered = network == null ? 0 : network.waterDelivered();
        int towers = network == null
            ? 1
            : TowerShare.shared().touch(network.pylons(), worldPosition.asLong(), now);
        // The cached values are updated before the state checks, so the status line shows delivery
        // and share even while paused or in standby.
        lastDelivered = delivered;
        lastTowers = towers;
        // Reset up front so every early return leaves the offer at zero.
        offer = 0;
        // Pause is checked before water, so a paused tower shows PAUSED even when nothing is
        // delivered; the core idles here and in standby, but not when it is unpowered.
        if (paused) {
            core.idle();
            setState(HeavyState.PAUSED);
            return;
        }
        if (delivered <= 0) {
            core.idle();
            setState(HeavyState.STANDBY);
            return;
        }
        // If the core cannot run this step, the state becomes UNPOWERED and the offer stays zero.
        if (!core.work()) {
            setState(HeavyState.UNPOWERED);
            return;
        }
        setState(HeavyState.WORKING);
        offer = WaterRecycle.offer(delivered, towers, true);
    }

    @Override
    protected void addContents(List<ItemStack> drops) {
        // 无内容物。
    }

    @Override
    public Component status(ServerLevel level) {
        // Power is shown as TOWER_DRAW only in the WORKING state and as 0 W otherwise.
        return Component.translatable(
            "ouka.heavy.power.tower.status",
            getBlockState().getBlock().getName(),
            stateText(),
            EnergyFormat.watts(state == HeavyState.WORKING ? Tier3B6Numbers.TOWER_DRAW : 0),
            offer,
            lastDelivered,
            lastTowers
        );
    }
}
