/*
 * Runs a timed pipe-network survey for the drone station and keeps the latest result. On each
 * server tick, work() turns a rising edge of the inherited paused flag, or a pending requestScan,
 * into a new ProcessCycle mission and spends energy through core while the mission runs. When the
 * cycle completes, finishScan floods outward from every occupied cell via PipeScan, using a
 * LevelProbe over the live world. The resulting PipeReport replaces the previous one and its stop
 * position is cached in stopX/Y/Z. The report, mission timing, pending flag and last signal level
 * are written to the save and read back from it.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.HeavyCustomBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyState;
import com.ralvivio.v1.industry.heavy.ProcessCycle;
import com.ralvivio.v1.industry.pipeline.CryoFluidPipeBlock;
import com.ralvivio.v1.industry.pipeline.CryoFluidPumpBlock;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 管道巡检无人机站方块实体:扫描任务 + 最近一次扫描报告。
 *
 * <p>扫描任务的计时由 {@link ProcessCycle} 管理;任务到期后用 {@link PipeScan}
 * 从本机各格起洪水填充相连的 {@link CryoFluidPipeBlock} 网络,统计管道、泵与候选汇,
 * 结果替换最近报告。扫描经 {@link #requestScan()} 申请,或由信号上升沿触发。
 */
public class PipeInspectionDroneStationBlockEntity extends HeavyCustomBlockEntity implements ExtendedMenuProvider<BlockPos> {

    /** 最近一次任务找到的拓扑;存档保留,直到下一次扫描完成。 */
    private static final String TAG_REPORT_PIPES = "report_pipes";
    private static final String TAG_REPORT_PUMPS = "report_pumps";
    private static final String TAG_REPORT_SINKS = "report_sinks";
    private static final String TAG_REPORT_FLAGS = "report_flags";
    private static final String TAG_REPORT_STOP = "report_stop";
    private static final String TAG_SCANS = "scans";
    private static final String TAG_MISSION_TICKS = "mission_ticks";
    private static final String TAG_MISSION_PROGRESS = "mission_progress";
    private static final String TAG_WANTED = "wanted";
    private static final String TAG_SIGNAL = "signal";
    /** report_flags 位:partial 与 capped。 */
    private static final int SAVED_PARTIAL = 1, SAVED_CAPPED = 2;

    /**
     * Holds the mission's tick length and progress; running() is true while a scan is underway,
     * and fraction() feeds serverProgress.
     */
    private final ProcessCycle mission = new ProcessCycle();

    private PipeReport report = PipeReport.EMPTY;
    /** 最近一次扫描停在未载入区块处的坐标;未停止时为 0。 */
    private int stopX, stopY, stopZ;
    private long scans;
    /**
     * Set by requestScan and cleared by work() when it starts the mission, so at most one scan is
     * queued at a time.
     */
    private boolean wanted;
    /** 上一 tick 的信号电平,用于上升沿检测。 */
    private boolean wasSignal;

    public PipeInspectionDroneStationBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(HeavyBlockEntitiesB4.DRONE_STATION, Tier3Specs.DRONE_STATION, worldPosition, blockState);
    }

    // ─── 只读(面板/同步用)──────────────────────────────────────

    public PipeReport report() {
        return report;
    }

    public long scans() {
        return scans;
    }

    public int missionProgress() {
        return mission.progress();
    }

    public int missionTicks() {
        return mission.ticks();
    }

    /** 扫描任务状态。 */
    public ProcessCycle mission() {
        return mission;
    }

    /** 是否已登记待开始的扫描。 */
    public boolean wanted() {
        return wanted;
    }

    public int stopX() {
        return stopX;
    }

    public int stopY() {
        return stopY;
    }

    public int stopZ() {
        return stopZ;
    }

    // ─── 状态恢复 ──────────────────────────────────────────────

    /** 重建最近一次扫描报告与累计次数。 */
    public void restoreReport(PipeReport value, long completedScans) {
        setReport(value);
        // Negative counts are clamped to zero.
        scans = Math.max(0L, completedScans);
        setChanged();
    }

    /** 重建挂起的扫描任务与待扫标记。 */
    public void restoreMission(int ticks, int progress, boolean wantedScan) {
        this.mission.restore(ticks, progress);
        wanted = wantedScan;
        setChanged();
    }

    /** 申请扫描:空闲且未登记时登记,下一 tick 开始;任务运行中或已登记时返回 false。 */
    public boolean requestScan() {
        // Refusing while a mission runs or a scan is already queued keeps duplicate requests from
        // stacking into extra scans.
        if (mission.running() || wanted) {
            return false;
        }
        wanted = true;
        return true;
    }

    // ─── 逻辑(服务端)────────────────────────────────────────

    @Override
    protected void work(ServerLevel level, long gameTime) {
        // The signal level is the inherited paused flag. Only a false-to-true change requests a
        // scan, so holding the signal high triggers a single scan.
        boolean signal = paused;
        if (signal && !wasSignal) {
            requestScan();
        }
        wasSignal = signal;

        // The queued request is consumed at the moment the mission starts.
        if (wanted && !mission.running()) {
            wanted = false;
            mission.start(100);
        }
        if (!mission.running()) {
            core.idle();
            setState(HeavyState.STANDBY);
            return;
        }
        // Without energy the mission does not step, so its progress holds until power returns.
        if (!core.work()) {
            setState(HeavyState.UNPOWERED);
            return;
        }
        setState(HeavyState.WORKING);

        // step() returning true marks the end of the mission, which is when the scan actually
        // runs.
        if (mission.step()) {
            finishScan(level);
        }
    }

    /**
     * 任务到期:从本机各格起洪水扫描管道网,结果替换报告,然后结束任务。
     */
    private void finishScan(ServerLevel level) {
        // Collects the occupied cells as packed longs so the probe's own() check is a set lookup.
        Set<Long> interior = new HashSet<>();
        for (BlockPos c : spec().layout().cells(worldPosition, facing())) {
            interior.add(c.asLong());
        }
        // Each occupied cell is a flood start, and PipeScan caps each flood at 4096.
        report = PipeScan.scan(new LevelProbe(level, interior),
                spec().layout().cells(worldPosition, facing()), 4096);
        setReport(report);
        scans++;
        // Abandoning the cycle after the scan leaves the station idle, so the next work() reports
        // STANDBY until another request arrives.
        mission.abandon();
        cueDone();
        setChanged();
    }

    /** 写入报告并缓存停止点坐标。 */
    private void setReport(PipeReport value) {
        report = value;
        // When no unloaded chunk stopped the scan, the coordinates reset to 0, so readers must
        // check report().stopped() rather than trust the coordinates.
        if (value.stopped()) {
            BlockPos p = BlockPos.of(value.stopAt());
            stopX = p.getX();
            stopY = p.getY();
            stopZ = p.getZ();
        } else {
            stopX = 0;
            stopY = 0;
            stopZ = 0;
        }
    }

    /**
     * 基于服务端世界的探针:管道为 {@link CryoFluidPipeBlock},泵为 {@link CryoFluidPumpBlock},
     * 侧面有流体存储的方块为汇,本机所占格由 {@code own} 识别。
     */
    private record LevelProbe(ServerLevel level, Set<Long> interior) implements PipeScan.Probe {

        @Override
        public boolean loaded(BlockPos pos) {
            return level.isLoaded(pos);
        }

        @Override
        public boolean pipe(BlockPos pos) {
            return level.getBlockState(pos).getBlock() instanceof CryoFluidPipeBlock;
        }

        @Override
        public boolean opens(BlockPos pipe, Direction side) {
            BlockState state = level.getBlockState(pipe);
            // The block type is checked again, so a side counts as open only while the position
            // still holds a cryo pipe.
            return state.getBlock() instanceof CryoFluidPipeBlock
                    && CryoFluidPipeBlock.opens(state, side);
        }

        @Override
        public boolean sink(BlockPos pos, Direction side) {
            // Any block exposing sided fluid storage on the queried side counts; PipeScan filters
            // out pumps and own cells before this is asked.
            return FluidStorage.SIDED.find(level, pos, side) != null;
        }

        @Override
        public boolean pump(BlockPos pos) {
            return level.getBlockState(pos).getBlock() instanceof CryoFluidPumpBlock;
        }

        @Override
        public boolean own(BlockPos pos) {
            return interior.contains(pos.asLong());
        }
    }

    // ─── 生命周期事件 ──────────────────────────────────────────

    @Override
    protected float serverProgress() {
        return mission.fraction();
    }

    @Override
    protected void onStateChanged(HeavyState previous, HeavyState current) {
        // Only a drop from working to unpowered cues the stop; a finished scan goes through
        // cueDone instead.
        if (previous == HeavyState.WORKING && current == HeavyState.UNPOWERED) {
            cueStop();
        }
    }

    // ─── 状态与菜单 ─────────────────────────────────────────────

    @Override
    public Component status(ServerLevel level) {
        // Maps the heavy state to a reason key; every state other than WORKING and UNPOWERED reads
        // as ready.
        String reason = switch (state) {
            case WORKING -> "ouka.heavy.station.state.scanning";
            case UNPOWERED -> "ouka.heavy.station.state.unpowered";
            default -> "ouka.heavy.station.state.ready";
        };
        return Component.translatable("ouka.heavy.status.station",
                getBlockState().getBlock().getName(),
                Component.translatable(reason),
                report.pipes(), report.pumps(), report.sinks(),
                EnergyFormat.joules(core.stored()));
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        // The block position sent to the client lets the menu locate this station.
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int syncId, Inventory inventory, Player player) {
        return DroneStationMenu.server(syncId, inventory, this);
    }

    /**
     * Nothing is added to the drop list; the station holds no items.
     */
    @Override
    protected void addContents(List<ItemStack> out) {
    }

    // ─── 存档 ──────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt(TAG_REPORT_PIPES, report.pipes());
        out.putInt(TAG_REPORT_PUMPS, report.pumps());
        out.putInt(TAG_REPORT_SINKS, report.sinks());
        out.putInt(TAG_REPORT_FLAGS, (report.partial() ? SAVED_PARTIAL : 0)
                | (report.capped() ? SAVED_CAPPED : 0));
        out.putLong(TAG_REPORT_STOP, report.stopAt());
        out.putLong(TAG_SCANS, scans);
        out.putInt(TAG_MISSION_TICKS, mission.ticks());
        out.putInt(TAG_MISSION_PROGRESS, mission.progress());
        out.putBoolean(TAG_WANTED, wanted);
        out.putBoolean(TAG_SIGNAL, wasSignal);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing tags fall back to the current values, so an absent field leaves state as it was
        // rather than resetting it.
        int flags = in.getIntOr(TAG_REPORT_FLAGS, (report.partial() ? SAVED_PARTIAL : 0)
                | (report.capped() ? SAVED_CAPPED : 0));
        // setReport recomputes stopX/Y/Z from the loaded stop position, so the coordinates are
        // never saved separately.
        setReport(new PipeReport(
                Math.max(0, in.getIntOr(TAG_REPORT_PIPES, report.pipes())),
                Math.max(0, in.getIntOr(TAG_REPORT_PUMPS, report.pumps())),
                Math.max(0, in.getIntOr(TAG_REPORT_SINKS, report.sinks())),
                (flags & SAVED_PARTIAL) != 0,
                (flags & SAVED_CAPPED) != 0,
                in.getLongOr(TAG_REPORT_STOP, report.stopAt())));
        scans = Math.max(0L, in.getLongOr(TAG_SCANS, scans));
        mission.restore(in.getIntOr(TAG_MISSION_TICKS, mission.ticks()),
                in.getIntOr(TAG_MISSION_PROGRESS, mission.progress()));
        wanted = in.getBooleanOr(TAG_WANTED, wanted);
        wasSignal = in.getBooleanOr(TAG_SIGNAL, wasSignal);
    }
}
