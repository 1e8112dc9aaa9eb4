/*
 * Container menu for the pipe inspection drone station that holds no item slots and only mirrors
 * station status to the client through thirteen integer data slots. On the server, server() wraps
 * the live block entity in a ContainerData whose get reads the station on every call. On the
 * client, the public constructor gets the block position from the menu type and starts with a
 * blank SimpleContainerData that sync fills in. Both paths meet in the private constructor, which
 * checks the slot count and registers the slots, and the typed getters read the same indices back.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyState;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * 探査ドローンステーションの管理画面。
 * ステーションはスロットを持たないので {@link #quickMoveStack} は常に空。
 * <p>
 * 状態・発注進捗・走査結果のカウント・選択停留所座標・充填度を {@link ContainerData}
 * のデータスロットで同期する。
 */
public class DroneStationMenu extends AbstractContainerMenu {
    /** HeavyState の ordinal。 */
    public static final int DATA_STATE = 0;
    /** 発注状態 ({@link PipeInspectionDroneStationBlockEntity#missionProgress})。 */
    public static final int DATA_MISSION = 1;
    /** パイプ数 (0..32767 にクランプ)。 */
    public static final int DATA_PIPES = 2;
    /** ポンプ数 (0..32767 にクランプ)。 */
    public static final int DATA_PUMPS = 3;
    /** シンク数 (0..32767 にクランプ)。 */
    public static final int DATA_SINKS = 4;
    /** 走査有無 ({@link #FLAG_SCANNED})・partial・capped のビット。 */
    public static final int DATA_FLAGS = 5;
    /** 選択停留所 X — {@code Packed15.hi/lo} の2スロットに分けて載せる。 */
    public static final int DATA_STOP_X_HI = 6;
    /**
     * The low halves and the Y and Z pairs follow the same hi/lo split as X, so each coordinate
     * takes two adjacent slots.
     */
    public static final int DATA_STOP_X_LO = 7;
    public static final int DATA_STOP_Y_HI = 8;
    public static final int DATA_STOP_Y_LO = 9;
    public static final int DATA_STOP_Z_HI = 10;
    public static final int DATA_STOP_Z_LO = 11;
    /** 入力セルの充填度 — ‰整数。 */
    public static final int DATA_ENERGY_PERMILLE = 12;
    /**
     * Total slot count, one past the last index; both the client SimpleContainerData and the live
     * view are sized to it.
     */
    public static final int DATA_COUNT = 13;
    /** {@link #DATA_FLAGS} の走査済みビット。 */
    public static final int FLAG_SCANNED = 1;
    /**
     * Flag bits are disjoint powers of two so they can be ORed into the single DATA_FLAGS slot.
     */
    public static final int FLAG_PARTIAL = 2;
    public static final int FLAG_CAPPED = 4;

    private final BlockPos pos;
    /**
     * On the server this is the live view over the station; on the client it is the
     * SimpleContainerData updated by sync.
     */
    private final ContainerData data;
    /** サーバー構築だけ持つ。クライアント構築は null。 */
    private final @Nullable PipeInspectionDroneStationBlockEntity machine;

    /** クライアント側: 値は同期で届く。 */
    public DroneStationMenu(int containerId, Inventory inv, BlockPos pos) {
        // The menu type calls this constructor with the block position decoded from the open
        // request, so the client never holds the block entity.
        this(containerId, pos, new SimpleContainerData(DATA_COUNT), null);
    }

    /** サーバー側: 生きたステーションを開く。 */
    public static DroneStationMenu server(int containerId, Inventory inv,
                                          PipeInspectionDroneStationBlockEntity station) {
        // The position is taken from the station itself, and the live view means no copy of the
        // values has to be refreshed.
        return new DroneStationMenu(containerId, station.getBlockPos(), live(station), station);
    }

    private DroneStationMenu(int containerId, BlockPos pos, ContainerData values,
                             @Nullable PipeInspectionDroneStationBlockEntity machine) {
        super(DroneStationMenus.STATION, containerId);
        this.pos = pos.immutable();
        this.machine = machine;
        // Rejects a ContainerData whose size differs from DATA_COUNT before the slots are
        // registered, so the indices below always exist.
        checkContainerDataCount(values, DATA_COUNT);
        this.data = values;
        addDataSlots(values);
    }

    /** サーバー側: ステーションの値を直接読むライブビュー。 */
    private static ContainerData live(PipeInspectionDroneStationBlockEntity station) {
        // Anonymous view that computes each value on demand from the station, so a change on the
        // server appears at the next data sync with no extra bookkeeping.
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_STATE -> station.state().ordinal();
                    case DATA_MISSION -> station.missionProgress();
                    // Counts are clamped first because each slot has to fit a positive short for
                    // data-slot sync; a report of 40000 pipes shows as 32767.
                    case DATA_PIPES -> shorts(station.report().pipes());
                    case DATA_PUMPS -> shorts(station.report().pumps());
                    case DATA_SINKS -> shorts(station.report().sinks());
                    // Example: a station that has scanned at least once, with a partial but
                    // uncapped report, gives 1 | 2 | 0 = 3.
                    case DATA_FLAGS -> (station.scans() > 0 ? FLAG_SCANNED : 0)
                        | (station.report().partial() ? FLAG_PARTIAL : 0)
                        | (station.report().capped() ? FLAG_CAPPED : 0);
                    // A coordinate is split across two slots so that the client can rebuild it
                    // with Packed15.join in stopX/stopY/stopZ.
                    case DATA_STOP_X_HI -> Packed15.hi(station.stopX());
                    case DATA_STOP_X_LO -> Packed15.lo(station.stopX());
                    case DATA_STOP_Y_HI -> Packed15.hi(station.stopY());
                    case DATA_STOP_Y_LO -> Packed15.lo(station.stopY());
                    case DATA_STOP_Z_HI -> Packed15.hi(station.stopZ());
                    case DATA_STOP_Z_LO -> Packed15.lo(station.stopZ());
                    // Zero or negative capacity yields 0, so there is no division by zero; the
                    // long multiply keeps stored * 1000 from overflowing int. Example: stored
                    // 37500 of 150000 gives 37500000 / 150000 = 250‰.
                    case DATA_ENERGY_PERMILLE -> station.capacity() <= 0L
                        ? 0 : (int) (station.stored() * 1000L / station.capacity());
                    // Any index outside the table reads as 0.
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) { /* サーバー側の値が正 */ }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /** カウントを 0..Short.MAX_VALUE にクランプする。 */
    static int shorts(int value) {
        // Negative counts become 0 and anything above 32767 becomes 32767; e.g. -5 gives 0.
        return Math.clamp(value, 0, Short.MAX_VALUE);
    }

    public int data(int index) {
        return data.get(index);
    }

    public BlockPos pos() {
        return pos;
    }

    public HeavyState state() {
        // The synced ordinal is turned back into a HeavyState by HeavyState.byId.
        return HeavyState.byId(data.get(DATA_STATE));
    }

    public int mission() {
        return data.get(DATA_MISSION);
    }

    public int pipes() {
        return data.get(DATA_PIPES);
    }

    public int pumps() {
        return data.get(DATA_PUMPS);
    }

    public int sinks() {
        return data.get(DATA_SINKS);
    }

    public boolean scanned() {
        // Each flag getter masks one bit of the DATA_FLAGS slot that the live view built.
        return (data.get(DATA_FLAGS) & FLAG_SCANNED) != 0;
    }

    public boolean partial() {
        return (data.get(DATA_FLAGS) & FLAG_PARTIAL) != 0;
    }

    public boolean capped() {
        return (data.get(DATA_FLAGS) & FLAG_CAPPED) != 0;
    }

    public int stopX() {
        // Rejoins the two halves that the server split with Packed15.hi and lo.
        return Packed15.join(data.get(DATA_STOP_X_HI), data.get(DATA_STOP_X_LO));
    }

    public int stopY() {
        return Packed15.join(data.get(DATA_STOP_Y_HI), data.get(DATA_STOP_Y_LO));
    }

    public int stopZ() {
        return Packed15.join(data.get(DATA_STOP_Z_HI), data.get(DATA_STOP_Z_LO));
    }

    /** 充填度 0..1000 (‰)。 */
    public int energyPermille() {
        // Clamped again on read so the screen never sees a value outside 0..1000.
        return Math.clamp(data.get(DATA_ENERGY_PERMILLE), 0, 1000);
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy has no machine and always stays open, leaving the decision to the
        // server, which checks the player against the station block entity.
        return machine == null || Container.stillValidBlockEntity(machine, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots there is nothing to shift-click, so the result is always the empty stack.
        return ItemStack.EMPTY;
    }
}
