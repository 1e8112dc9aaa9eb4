/*
 * Runs a monitoring terminal that samples the heavy machines around it and the power grid at its
 * own position, and keeps the results as packed rows plus grid totals. Each tick, work updates the
 * console's own state from its core; every CONSOLE_SCAN_TICKS ticks, offset by phase, it calls
 * scan, which rewrites the cached rows, the overflow count and the grid numbers. toggleMasterPause
 * flips pausedAll and pushes a hold deadline to every nearby machine, and scan renews that
 * deadline while pausedAll stays on. The same fields are saved and synced through writeSnapshot,
 * and snapshot() returns them with a trimmed copy of the rows.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyState;
import com.ralvivio.v1.industry.heavy.power.ConsoleRows;
import com.ralvivio.v1.industry.heavy.power.MachineRoster;
import com.ralvivio.v1.industry.heavy.power.PowerMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** 监控终端：列出附近机器状态与所在电网数据，并带一个让附近机器全部停机的开关。 */
public class PlantControlConsoleBlockEntity extends HeavyMachineBlockEntity
        implements ExtendedMenuProvider<BlockPos> {

    /**
     * These keys are shared by writeSnapshot and loadAdditional; if one is renamed, loading falls
     * back to that field's default.
     */
    private static final String TAG_ROWS = "console_rows";
    private static final String TAG_MORE = "console_more";
    private static final String TAG_LINKED = "console_linked";
    private static final String TAG_PRODUCED = "console_produced";
    private static final String TAG_DEMANDED = "console_demanded";
    private static final String TAG_DELIVERED = "console_delivered";
    private static final String TAG_STORED = "console_stored";
    private static final String TAG_CAPACITY = "console_capacity";
    private static final String TAG_WASTED = "console_wasted";
    private static final String TAG_WATER = "console_water";
    private static final String TAG_PAUSED_ALL = "console_paused_all";

    /**
     * rows holds only the packed values that were shown, and more counts the in-range machines
     * left out.
     */
    public record Snapshot(boolean linked, long produced, long demanded, long delivered,
                           long stored, long capacity, long wasted, long waterDelivered,
                           int[] rows, int more, boolean pausedAll) {
    }

    /**
     * The array has a fixed length of CONSOLE_ROWS. Only the first rowCount entries are valid;
     * older entries past that point stay in the array and are ignored.
     */
    private final int[] rowValues = new int[Tier3B6Numbers.CONSOLE_ROWS];
    private int rowCount;
    private int more;
    /**
     * False when GridService gave no report at the last scan, and then all seven grid numbers are
     * zero.
     */
    private boolean linked;
    private long produced;
    private long demanded;
    private long delivered;
    private long stored;
    private long capacity;
    private long wasted;
    private long waterDelivered;
    private boolean pausedAll;

    public PlantControlConsoleBlockEntity(final BlockPos pos, final BlockState state) {
        super(PowerBlockEntities.CONSOLE, Tier3B6Specs.CONSOLE, pos, state);
    }

    /**
     * Arrays.copyOf cuts the array to rowCount, so callers never see stale entries past the end
     * and cannot change the cached array.
     */
    public Snapshot snapshot() {
        return new Snapshot(linked, produced, demanded, delivered, stored, capacity, wasted,
                        waterDelivered, Arrays.copyOf(rowValues, rowCount), more, pausedAll);
    }

    public boolean pausedAll() {
        return pausedAll;
    }

    public int rowCount() {
        return rowCount;
    }

    /**
     * Applies the new state to the machines in range at once, without waiting for the next scan.
     * Marking the entity dirty and calling setChanged stores and syncs the flipped flag.
     */
    public void toggleMasterPause(final ServerLevel level, final long now) {
        pausedAll = !pausedAll;
        holdAll(nearby(level), now);
        playCue(Tier3B6Numbers.CUE_DONE, spec().cues().done(), 10, 0.8F, 1.0F);
        dirty = true;
        setChanged();
    }

    @Override
    protected void work(final ServerLevel level, final long now) {
        // While the console itself is paused it does not scan, so the rows and grid numbers stay
        // at their last values and master-pause holds are not renewed.
        if (paused) {
            core.idle();
            setState(HeavyState.PAUSED);
            return;
        }
        // Scanning below does not depend on whether core.work() succeeded, so an unpowered console
        // still refreshes its display.
        setState(core.work() ? HeavyState.WORKING : HeavyState.UNPOWERED);
        // A scan runs only when now + phase is a multiple of the interval. For example, with an
        // interval of 20 and a phase of 3, scans fall on ticks 17, 37 and 57.
        if ((now + phase) % Tier3B6Numbers.CONSOLE_SCAN_TICKS == 0L) {
            scan(level, now);
        }
    }

    private java.util.List<HeavyMachineBlockEntity> nearby(final ServerLevel level) {
        return MachineRoster.within(level, worldPosition, Tier3B6Numbers.CONSOLE_RANGE, this);
    }

    private void holdAll(
            final java.util.List<HeavyMachineBlockEntity> near,
            final long now) {
        // While pausedAll is on, each machine gets a deadline CONSOLE_HOLD_TICKS ahead of now;
        // when it is off, each machine gets 0L.
        for (HeavyMachineBlockEntity machine : near) {
            machine.holdMasterPause(pausedAll ? now + Tier3B6Numbers.CONSOLE_HOLD_TICKS : 0L);
        }
    }

    private void scan(final ServerLevel level, final long now) {
        final var near = nearby(level);
        // Re-sending the hold on every scan moves each deadline forward and also reaches machines
        // that have come into range since the toggle.
        if (pausedAll) {
            holdAll(near, now);
        }
        final java.util.List<Integer> rows = new ArrayList<>();
        for (HeavyMachineBlockEntity machine : near) {
            // The roster's order decides which machines get a row; the rest are only counted in
            // hidden.
            if (rows.size() >= Tier3B6Numbers.CONSOLE_ROWS) {
                break;
            }
            // Each row packs five fields: the machine type index, the state ordinal, the
            // missing-input mask, the stored-energy percent and the progress percent. For example,
            // a progressFraction of 0.456 rounds to 46.
            rows.add(ConsoleRows.pack(
                    ConsoleRows.indexOf(machine.spec().id()), machine.state().ordinal(),
                    machine.missingMask(), percent(machine.stored(), machine.capacity()),
                    Math.round(machine.progressFraction() * 100.0F)));
        }
        // For example, 15 machines in range with 12 rows filled gives hidden = 3.
        final int hidden = Math.max(0, near.size() - rows.size());
        final GridService.NetworkReport report = GridService.reportAt(level, worldPosition);
        // The old rowCount, more and linked values are compared before they are overwritten, so a
        // change in row count, overflow or grid link counts as a change.
        boolean changed = rows.size() != rowCount || hidden != more
                || (report != null) != linked;
        linked = report != null;
        // Each new row is compared with the cached value at the same index before replacing it; a
        // shorter list is already caught by the rowCount comparison.
        for (int i = 0; i < rows.size(); i++) {
            changed |= rowValues[i] != rows.get(i);
            rowValues[i] = rows.get(i);
        }
        rowCount = rows.size();
        more = hidden;
        // Because |= does not short-circuit, numbers always runs and updates the grid fields, even
        // when changed is already true.
        changed |= numbers(report);
        // Scans that find nothing new leave the block entity unmarked.
        if (changed) {
            dirty = true;
            setChanged();
        }
    }

    /**
     * A null report resets all seven grid values to zero. The method stores the new values and
     * reports whether any of them differed.
     */
    private boolean numbers(final GridService.@Nullable NetworkReport report) {
        final long nextProduced = report == null ? 0L : report.produced();
        final long nextDemanded = report == null ? 0L : report.demanded();
        final long nextDelivered = report == null ? 0L : report.delivered();
        final long nextStored = report == null ? 0L : report.stored();
        final long nextCapacity = report == null ? 0L : report.capacity();
        final long nextWasted = report == null ? 0L : report.wasted();
        final long nextWater = report == null ? 0L : report.waterDelivered();
        final boolean changed = nextProduced != produced || nextDemanded != demanded
                || nextDelivered != delivered || nextStored != stored
                || nextCapacity != capacity || nextWasted != wasted || nextWater != waterDelivered;
        produced = nextProduced;
        demanded = nextDemanded;
        delivered = nextDelivered;
        stored = nextStored;
        capacity = nextCapacity;
        wasted = nextWasted;
        waterDelivered = nextWater;
        return changed;
    }

    /**
     * Dividing by 10 with integers truncates, so a permille of 999 becomes 99 percent.
     */
    private static int percent(final long stored, final long capacity) {
        return PowerMath.permille(stored, capacity) / 10;
    }

    @Override
    public Component status(final ServerLevel level) {
        // rowCount + more gives the total number of machines found in range at the last scan.
        final MutableComponent line = Component.translatable("ouka.heavy.power.console.status",
                getBlockState().getBlock().getName(), stateText(), rowCount + more);
        if (pausedAll) {
            line.append(Component.literal(" ")).append(Component.translatable("ouka.heavy.power.console.paused_all"));
        }
        return line;
    }

    @Override
    public BlockPos getScreenOpeningData(final ServerPlayer player) {
        // This position is the BlockPos that PowerMenus' CONSOLE type decodes to build the
        // client-side ConsoleMenu.
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory, final Player player) {
        return ConsoleMenu.server(containerId, inventory, this);
    }

    /**
     * The console holds no items, so it adds nothing to the drops.
     */
    @Override
    protected void addContents(final java.util.List<ItemStack> drops) {
    }

    /**
     * Only the first rowCount values are written, and the length of the stored list sets rowCount
     * again when loading.
     */
    private void writeSnapshot(final ValueOutput out) {
        final java.util.List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            rows.add(rowValues[i]);
        }
        out.store(TAG_ROWS, Codec.INT.listOf(), rows);
        out.putInt(TAG_MORE, more);
        out.putBoolean(TAG_LINKED, linked);
        out.putLong(TAG_PRODUCED, produced);
        out.putLong(TAG_DEMANDED, demanded);
        out.putLong(TAG_DELIVERED, delivered);
        out.putLong(TAG_STORED, stored);
        out.putLong(TAG_CAPACITY, capacity);
        out.putLong(TAG_WASTED, wasted);
        out.putLong(TAG_WATER, waterDelivered);
        out.putBoolean(TAG_PAUSED_ALL, pausedAll);
    }

    @Override
    protected void saveAdditional(final ValueOutput saved) {
        super.saveAdditional(saved);
        writeSnapshot(saved);
    }

    @Override
    protected void loadAdditional(final ValueInput loaded) {
        super.loadAdditional(loaded);
        // A missing tag gives an empty list. More entries than CONSOLE_ROWS are cut off so
        // rowValues cannot overflow. Counts and grid values below are clamped to zero or more.
        final java.util.List<Integer> rows = loaded.read(TAG_ROWS, Codec.INT.listOf()).orElse(java.util.List.of());
        rowCount = Math.min(rows.size(), Tier3B6Numbers.CONSOLE_ROWS);
        for (int i = 0; i < rowCount; i++) {
            rowValues[i] = rows.get(i);
        }
        more = Math.max(0, loaded.getIntOr(TAG_MORE, 0));
        linked = loaded.getBooleanOr(TAG_LINKED, false);
        produced = Math.max(0L, loaded.getLongOr(TAG_PRODUCED, 0L));
        demanded = Math.max(0L, loaded.getLongOr(TAG_DEMANDED, 0L));
        delivered = Math.max(0L, loaded.getLongOr(TAG_DELIVERED, 0L));
        stored = Math.max(0L, loaded.getLongOr(TAG_STORED, 0L));
        capacity = Math.max(0L, loaded.getLongOr(TAG_CAPACITY, 0L));
        wasted = Math.max(0L, loaded.getLongOr(TAG_WASTED, 0L));
        waterDelivered = Math.max(0L, loaded.getLongOr(TAG_WATER, 0L));
        pausedAll = loaded.getBooleanOr(TAG_PAUSED_ALL, false);
    }

    @Override
    protected void writeSync(final ValueOutput saved) {
        // The sync payload carries only the console snapshot, not the data that
        // super.saveAdditional writes.
        writeSnapshot(saved);
    }
}
