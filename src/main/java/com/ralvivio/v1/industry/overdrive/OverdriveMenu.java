package com.ralvivio.v1.industry.overdrive;

import com.ralvivio.v1.common.registry.OukaMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The tachyon overdrive's menu: no slots, only synced values for the dial, the state and the
 * boosted machine's speed.
 */
public class OverdriveMenu extends AbstractContainerMenu {

    /**
     * Data indices must match the switch in live() and the getters; DATA_COUNT must stay one past
     * the largest.
     */
    public static final int DATA_PERCENT = 0;
    public static final int DATA_STATE = 1;
    public static final int DATA_MACHINE_QUARTERS = 2;
    public static final int DATA_MACHINE_SIXTEENTHS = 3;
    public static final int DATA_COUNT = 4;

    private final BlockPos pos;
    private final ContainerData data;
    /// {@code null} on the client.
    private final @Nullable TachyonOverdriveBlockEntity overdrive;

    /// The client constructor: backed by plain synced data. {@link #server} is the other one.
    public OverdriveMenu(int id, Inventory playerInventory, BlockPos pos) {
        // The player inventory is not used because this menu has no slots.
        this(id, pos, new SimpleContainerData(DATA_COUNT), null);
    }

    /// The server constructor: backed by live data from the overdrive.
    public static OverdriveMenu server(
            int id, Inventory playerInventory, TachyonOverdriveBlockEntity overdrive) {
        return new OverdriveMenu(id, overdrive.getBlockPos(), live(overdrive), overdrive);
    }

    private OverdriveMenu(
            int id, BlockPos pos, ContainerData data,
            @Nullable TachyonOverdriveBlockEntity overdrive) {
        super(OukaMenus.TACHYON_OVERDRIVE, id);
        // Rejects data with fewer values than the indices read.
        checkContainerDataCount(data, DATA_COUNT);
        // Kept immutable so a mutable position passed in cannot change under the menu.
        this.pos = pos.immutable();
        this.data = data;
        this.overdrive = overdrive;
        // No inventory slots: the window only shows and sets the dial.
        addDataSlots(data);
    }

    private static ContainerData live(TachyonOverdriveBlockEntity overdrive) {
        return new ContainerData() {

            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_PERCENT -> overdrive.percent();
                    case DATA_STATE -> overdrive.state().ordinal();
                    // Both speed values come from one machineSpeed array, quarters at 0 and
                    // sixteenths at 1; the array is rebuilt for each index read. Off a server
                    // level both read as 0.
                    case DATA_MACHINE_QUARTERS, DATA_MACHINE_SIXTEENTHS -> overdrive.getLevel()
                            instanceof ServerLevel level
                            ? overdrive.machineSpeed(level)[index == DATA_MACHINE_QUARTERS ? 0 : 1]
                            : 0;
                    // Unknown indices read as 0.
                    default -> 0;
                };
            }

            // Read-only: the values come from the block entity.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public BlockPos pos() {
        return pos;
    }

    public int percent() {
        return data.get(DATA_PERCENT);
    }

    public OverdriveState state() {
        // Out-of-range ids fall back to NO_MACHINE inside byId.
        return OverdriveState.byId(data.get(DATA_STATE));
    }

    public int machineQuarters() {
        return data.get(DATA_MACHINE_QUARTERS);
    }

    public int machineSixteenths() {
        return data.get(DATA_MACHINE_SIXTEENTHS);
    }

    @Override
    public boolean stillValid(Player player) {
        // The client menu has no block entity and stays valid; the server decides when to close.
        return overdrive == null || Container.stillValidBlockEntity(overdrive, player);
    }

    /// There are no slots: shift-clicking has nothing to move.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
