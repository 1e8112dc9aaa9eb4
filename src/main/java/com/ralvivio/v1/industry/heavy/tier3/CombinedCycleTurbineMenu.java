/*
 * Carries the turbine screen's three integer readouts (machine state ordinal, output permille and
 * fuel seconds) through the standard container data slots. On the server an anonymous
 * ContainerData reads each value from the block entity whenever it is polled. On the client a
 * plain SimpleContainerData holds zeros until synced values arrive. data and pos expose these
 * values and the machine position to callers.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The Turbine screen: three data values, synced to the client. */
public class CombinedCycleTurbineMenu extends AbstractContainerMenu {

    public static final int DATA_STATE = 0;

    public static final int DATA_OUTPUT_PERMILLE = 1;

    public static final int DATA_FUEL_SECONDS = 2;

    public static final int DATA_COUNT = 3;

    private final BlockPos pos;
    private final ContainerData data;
    @Nullable
    private final CombinedCycleTurbineBlockEntity machine;

    /** Client-side factory: reads nothing until the server's first sync arrives. */
    public CombinedCycleTurbineMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, pos, new SimpleContainerData(DATA_COUNT), null);
    }

    /** Server-side factory: reads values live off the block entity. */
    public static CombinedCycleTurbineMenu server(int containerId, Inventory inventory,
            CombinedCycleTurbineBlockEntity turbine) {
        return new CombinedCycleTurbineMenu(containerId, turbine.getBlockPos(),
                live(turbine), turbine);
    }

    /**
     * Both factories end here; addDataSlots registers the values so container sync carries them to
     * the client.
     */
    private CombinedCycleTurbineMenu(int containerId, BlockPos pos, ContainerData values,
            @Nullable CombinedCycleTurbineBlockEntity machine) {
        super(CombinedCycleTurbineMenus.STATION, containerId);
        // immutable() turns a mutable position into a fixed one, so the stored position cannot
        // change under the menu.
        this.pos = pos.immutable();
        this.machine = machine;
        this.data = values;
        addDataSlots(values);
    }

    private static ContainerData live(CombinedCycleTurbineBlockEntity turbine) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_STATE -> turbine.state().ordinal();
                    // Output as thousandths of 5,000,000; an output of 2,500,000 reads 500.
                    case DATA_OUTPUT_PERMILLE -> (int) (turbine.output() * 1000
                            / 5_000_000L);
                    case DATA_FUEL_SECONDS -> turbine.fuelSecondsLeft();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Server-authoritative; the client mirrors but never writes.
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public int data(int index) {
        return data.get(index);
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client menu has no entity and always stays valid, leaving the closing decision to
        // the server, which checks the entity with Container.stillValidBlockEntity.
        return machine == null || Container.stillValidBlockEntity(machine, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY; // no inventory surface
    }
}
