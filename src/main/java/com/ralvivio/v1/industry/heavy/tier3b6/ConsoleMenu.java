/*
 * Runs the plant control console menu. On the server it reads pausedAll and rowCount live from the
 * console entity through a read-only ContainerData, and addDataSlots keeps the client's copy in
 * step. The client builds the menu from just the position, with a plain SimpleContainerData that
 * sync fills in. Only player inventory slots exist, so there is nothing to quick-move.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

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
 * Menu of the plant control console: shows whether every row is paused and
 * how many rows there are. It holds no state of its own.
 */
public class ConsoleMenu extends AbstractContainerMenu {

    /** Position of the player inventory slots. */
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 90;

    public static final int DATA_PAUSED_ALL = 0;
    public static final int DATA_ROWS = 1;
    /**
     * Must equal the number of data indices. The constructor checks the ContainerData against it.
     */
    public static final int DATA_COUNT = 2;

    private final BlockPos pos;
    private final ContainerData data;
    @Nullable private final PlantControlConsoleBlockEntity machine;

    /** Client-side constructor. */
    public ConsoleMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, pos, null);
    }

    public static ConsoleMenu server(int containerId, Inventory inventory,
                                     PlantControlConsoleBlockEntity machine) {
        return new ConsoleMenu(containerId, inventory, machine.getBlockPos(), machine);
    }

    private ConsoleMenu(int containerId, Inventory inventory, BlockPos pos,
                        @Nullable PlantControlConsoleBlockEntity machine) {
        super(PowerMenus.CONSOLE, containerId);
        this.pos = pos.immutable();
        this.machine = machine;
        // A null machine means the client constructor was used, so the values come from sync
        // instead of the entity.
        ContainerData liveData = machine == null ? new SimpleContainerData(DATA_COUNT) : live(machine);
        checkContainerDataCount(liveData, DATA_COUNT);
        this.data = liveData;
        this.addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        this.addDataSlots(liveData);
    }

    private static ContainerData live(PlantControlConsoleBlockEntity machine) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    // The boolean travels as 1 or 0; pausedAll() treats any nonzero value as true.
                    case DATA_PAUSED_ALL -> machine.pausedAll() ? 1 : 0;
                    case DATA_ROWS -> machine.rowCount();
                    // Any other index reads 0.
                    default -> 0;
                };
            }

            // Writes are ignored; on this side the values always come from the machine.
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

    public int data(int index) {
        return data.get(index);
    }

    public boolean pausedAll() {
        return data.get(DATA_PAUSED_ALL) != 0;
    }

    public int rowCount() {
        return data.get(DATA_ROWS);
    }

    @Override
    public boolean stillValid(Player player) {
        // The client menu, which has no machine, is always valid. On the server, the menu closes
        // once the entity is removed or the player moves out of reach.
        return machine == null || Container.stillValidBlockEntity(machine, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing, since the menu has no machine slots to move into.
        return ItemStack.EMPTY;
    }
}
