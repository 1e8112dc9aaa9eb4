package com.ralvivio.v1.industry.accelerator;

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
 * The accelerator's read-only panel. It carries no slots: an accelerator holds
 * nothing, and everything shown rides the menu's data slots.
 */
public class AcceleratorMenu extends AbstractContainerMenu {
    /**
     * The server block entity fills these indices and the client menu reads the same ones back, so
     * both sides must keep this order.
     */
    public static final int DATA_PERCENT = 0;
    public static final int DATA_STATE = 1;
    /** Charge in per-mille of capacity. */
    public static final int DATA_ENERGY_PERMILLE = 2;
    /** The bound machine's speed, first and second part; zero when no machine is bound. */
    public static final int DATA_MACHINE_QUARTERS = 3;
    /**
     * DATA_COUNT must stay one past the highest index; the constructor checks the data against it.
     */
    public static final int DATA_MACHINE_SIXTEENTHS = 4;
    public static final int DATA_COUNT = 5;

    private final BlockPos pos;
    /** Kept on the menu because the base stores a copy of what it is given. */
    private final ContainerData data;
    /** Null on the client; used only by {@link #stillValid}. */
    private final @Nullable TachyonAcceleratorBlockEntity accelerator;

    /** The client side, built with the position its buffer carried. */
    public AcceleratorMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        // The client starts with zeroed values until the first data sync from the server.
        this(containerId, pos, new SimpleContainerData(DATA_COUNT), null);
    }

    /** The server side, reading live from the block entity. */
    public static AcceleratorMenu server(int containerId, Inventory playerInventory,
            TachyonAcceleratorBlockEntity accelerator) {
        return new AcceleratorMenu(
                containerId, accelerator.getBlockPos(), live(accelerator), accelerator);
    }

    private AcceleratorMenu(
            int containerId, BlockPos pos, ContainerData data,
            @Nullable TachyonAcceleratorBlockEntity accelerator) {
        super(OukaMenus.TACHYON_ACCELERATOR, containerId);
        // Fails at construction if the data holds fewer than DATA_COUNT values.
        checkContainerDataCount(data, DATA_COUNT);
        this.pos = pos.immutable();
        this.data = data;
        this.accelerator = accelerator;
        // Registering the data slots is what makes the server's values sync to the client.
        addDataSlots(data);
    }

    /** The server's values, read from the block entity every time they are asked for. */
    private static ContainerData live(TachyonAcceleratorBlockEntity accelerator) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_PERCENT -> accelerator.percent();
                    case DATA_STATE -> accelerator.state().ordinal();
                    // Scaled before dividing so the result is a whole per-mille. A capacity of
                    // zero or less reads as 0 rather than dividing by zero.
                    case DATA_ENERGY_PERMILLE -> accelerator.capacity() <= 0
                            ? 0 : (int) (accelerator.stored() * 1_000 / accelerator.capacity());
                    // Both speed slots call machineSpeed separately, reading element 0 and element
                    // 1 of its result. Outside a ServerLevel both read 0.
                    case DATA_MACHINE_QUARTERS, DATA_MACHINE_SIXTEENTHS ->
                            accelerator.getLevel() instanceof ServerLevel level
                                    ? accelerator.machineSpeed(level)[index == DATA_MACHINE_QUARTERS ? 0 : 1]
                                    : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // The server owns this window's values.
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

    /** The bound band, in percent. */
    public int percent() {
        return data.get(DATA_PERCENT);
    }

    public AcceleratorState state() {
        // An out-of-range ordinal, including the zero a new client menu holds, still yields a
        // state.
        return AcceleratorState.byId(data.get(DATA_STATE));
    }

    /** Stored charge, 0‒1000. */
    public int energyPermille() {
        return data.get(DATA_ENERGY_PERMILLE);
    }

    public int machineQuarters() {
        return data.get(DATA_MACHINE_QUARTERS);
    }

    public int machineSixteenths() {
        return data.get(DATA_MACHINE_SIXTEENTHS);
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client there is no block entity to check against; on the
        // server the player must still be in range of a block that still exists.
        return accelerator == null || Container.stillValidBlockEntity(accelerator, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Nothing to move: there are no slots in this menu.
        return ItemStack.EMPTY;
    }
}
