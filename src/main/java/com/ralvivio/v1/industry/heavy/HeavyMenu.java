package com.ralvivio.v1.industry.heavy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A process screen's slots and machine state synced to the client through
 * {@link ContainerData}.
 * <ul>
 *     <li><b>Server:</b> built over the live machine's containers, with data
 *     read off the machine on each sync.</li>
 *     <li><b>Client:</b> built empty with everything zero; the vanilla
 *     container synchronizer (armed by {@code addDataSlots}) fills it in.</li>
 * </ul>
 */
public class HeavyMenu extends AbstractContainerMenu {

    /** Slot positions in display px. */
    public static final int INPUT_X = 26;
    /**
     * The fuel slot's x is not fixed; it follows the output column through fuelX, while its y
     * stays on this row.
     */
    public static final int INPUT_Y = 24;

    public static final int OUTPUT_X = 98;
    public static final int OUTPUT_Y = 24;

    /** Gap from the output column to the fuel slot. */
    public static final int FUEL_GAP = 14;

    public static final int FUEL_Y = 24;

    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 90;

    public static final int DATA_STATE = 0;
    public static final int DATA_PROGRESS = 1;
    public static final int DATA_TICKS = 2;
    // 0..1000 per-mille of stored energy: data slots sync as shorts, so raw energy values can't go through.
    public static final int DATA_ENERGY_PERMILLE = 3;
    // Overclock level in quarters.
    public static final int DATA_OVERCLOCK = 4;
    /** Bit N set = the recipe needs an item in slot N and none is there. */
    public static final int DATA_MISSING = 5;
    /** Bit N set = the recipe needs an item in slot N at all (present or not) —
     * bits unset are empty slots the recipe leaves alone, which screens render
     * neutral instead of as failures. */
    public static final int DATA_NEEDS = 6;
    /** Tank fill, per-mille (0..1000). */
    public static final int DATA_WATER_PERMILLE = 7;
    /** Index of the machine's selected product; meaningful only on
     * {@link ProductChoice} machines. */
    public static final int DATA_PRODUCT = 8;
    /**
     * Length of the synced array; every DATA_ index must stay below it, and the client allocates
     * exactly this many values.
     */
    public static final int DATA_COUNT = 9;

    private final BlockPos pos;
    private final ContainerData data;
    private final int inputSlots;
    private final int outputSlots;
    private final int fuelSlots;
    private final boolean usesWater;
    /** Server-side machine; null on the client. */
    private final @Nullable HeavyProcessorBlockEntity machine;

    /** Client route: the geometry comes from the machine block standing at the
     * given position; fails loudly if there is none. */
    public HeavyMenu(int containerId, Inventory inventory, BlockPos pos) {
        // Runs before the super constructor, so the block state must already be present
        // client-side when the open packet arrives, or the menu throws instead of building with
        // wrong geometry.
        this(containerId, inventory, pos, specAt(inventory, pos), null);
    }

    /** Server route through the extended type, over the live machine. */
    public static HeavyMenu server(
            int containerId, Inventory inventory, HeavyProcessorBlockEntity machine
    ) {
        return new HeavyMenu(
                containerId, inventory, machine.getBlockPos(), machine.spec(), machine
        );
    }

    private HeavyMenu(
            int containerId,
            Inventory inventory,
            BlockPos pos,
            ProcessSpec spec,
            @Nullable HeavyProcessorBlockEntity machine
    ) {
        super(HeavyMenus.PROCESS, containerId);
        // Kept immutable so a mutable position passed in cannot shift the menu's target later.
        this.pos = pos.immutable();
        this.inputSlots = spec.inputSlots();
        this.outputSlots = spec.outputSlots();
        this.fuelSlots = spec.fuelSlots();
        // Derived from the per-cycle water only; a spec with water per tick alone reports no water
        // here.
        this.usesWater = spec.waterPerCycle() > 0L;
        this.machine = machine;
        // Client: empty containers matching the machine's geometry — the
        // synchronizer overwrites them. Contents never persist here.
        Container input = machine == null ? new SimpleContainer(inputSlots) : machine.input();
        Container output = machine == null ? new SimpleContainer(outputSlots) : machine.output();
        Container fuel = machine == null ? new SimpleContainer(fuelSlots) : machine.fuel();
        ContainerData values = machine == null
                ? new SimpleContainerData(HeavyMenu.DATA_COUNT)
                : live(machine);

        // Verifies the machine's containers are at least as large as the spec says, so slot
        // indices below cannot run past them.
        checkContainerSize(input, inputSlots);
        checkContainerSize(output, outputSlots);
        checkContainerSize(fuel, fuelSlots);
        // Guards against a data source shorter than DATA_COUNT before addDataSlots reads every
        // index.
        checkContainerDataCount(values, HeavyMenu.DATA_COUNT);
        this.data = values;

        // Input row: placement is left to the container's own checks.
        for (int i = 0; i < inputSlots; i++) {
            int index = i;
            // Copies the loop index into a final local so each slot's mayPlace checks its own
            // index.
            addSlot(new Slot(input, index, INPUT_X + 18 * index, INPUT_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return input.canPlaceItem(index, stack);
                }
            });
        }
        // Output: take-only.
        for (int i = 0; i < outputSlots; i++) {
            addSlot(new Slot(output, i, OUTPUT_X + 18 * i, OUTPUT_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        // Fuel gets its own slot just past the output column.
        if (fuelSlots > 0) {
            // Only container index 0 gets a slot, so a spec with more than one fuel slot still
            // shows a single fuel slot.
            addSlot(new Slot(fuel, 0, fuelX(outputSlots), FUEL_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return fuel.canPlaceItem(0, stack);
                }
            });
        }

        // Must follow the machine slots: quickMoveStack assumes machine slots first, then 27 main
        // slots, then 9 hotbar slots.
        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        // Must be last so the data slots cover the full array after all item slots exist.
        addDataSlots(values);
    }

    private static ProcessSpec specAt(Inventory inventory, BlockPos pos) {
        BlockState state = inventory.player.level().getBlockState(pos);
        if (state.getBlock() instanceof HeavyMachineBlock block) return block.spec();
        throw new IllegalStateException(
                "no heavy machine at " + pos + " to open a process menu on: " + state
        );
    }

    private static ContainerData live(HeavyProcessorBlockEntity machine) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_STATE -> machine.state().ordinal();
                    case DATA_PROGRESS -> machine.cycle().progress();
                    case DATA_TICKS -> machine.cycle().ticks();
                    // Worked example: stored 2500 of capacity 10000 gives 2500 * 1000 / 10000 =
                    // 250. The multiply is done in long to avoid overflow; zero or negative
                    // capacity yields 0 instead of dividing by zero.
                    case DATA_ENERGY_PERMILLE -> machine.capacity() <= 0L
                            ? 0
                            : (int) (machine.stored() * 1000L / machine.capacity());
                    case DATA_OVERCLOCK -> machine.overclock().quarters();
                    case DATA_MISSING -> machine.missingMask();
                    case DATA_NEEDS -> machine.neededMask();
                    case DATA_WATER_PERMILLE -> machine.waterPermille();
                    // Non-selectable machines always report index 0.
                    case DATA_PRODUCT -> machine instanceof ProductChoice choice
                            ? choice.productIndex() : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Read-only mirror: values always come from the machine.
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

    /**
     * The screen's product picker — the menu-button packet lands here already on
     * the server thread. Only selectable machines accept. The index is validated
     * against the live catalogue, so a stale or spoofed value can't select a
     * product that isn't there.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // A null machine on the client fails the instanceof, so the button is only applied on the
        // server; ids outside 0..productCount-1 are refused.
        if (machine instanceof ProductChoice choice
                && id >= 0 && id < choice.productCount()) {
            choice.chooseProduct(id);
            return true;
        }
        return false;
    }

    /** The machine position this menu serves. */
    public BlockPos pos() {
        return pos;
    }

    public int inputSlots() {
        return inputSlots;
    }

    public int outputSlots() {
        return outputSlots;
    }

    /** Where the fuel slot sits, display px — just past the output column,
     * computed against the real output count. */
    public static int fuelX(int outputSlots) {
        // Example: two output slots give 98 + 36 + 14 = 148.
        return OUTPUT_X + 18 * outputSlots + FUEL_GAP;
    }

    public int fuelX() {
        return fuelX(outputSlots);
    }

    public int fuelSlots() {
        return fuelSlots;
    }

    public HeavyState state() {
        return HeavyState.byId(data.get(DATA_STATE));
    }

    public int progress() {
        return data.get(DATA_PROGRESS);
    }

    public int ticks() {
        return data.get(DATA_TICKS);
    }

    public int energyPermille() {
        return data.get(DATA_ENERGY_PERMILLE);
    }

    public int overclockQuarters() {
        return data.get(DATA_OVERCLOCK);
    }

    /** Bit N set = the recipe needs an item in slot N and none is there. */
    public int missingMask() {
        return data.get(DATA_MISSING);
    }

    /** Bit N set = the recipe needs an item in slot N at all (present or not);
     * unset bits are empty slots the recipe leaves alone. */
    public int needsMask() {
        return data.get(DATA_NEEDS);
    }

    public int waterPermille() {
        // Clamped so an out-of-range synced value cannot draw a tank past empty or full.
        return Math.clamp(data.get(DATA_WATER_PERMILLE), 0, 1000);
    }

    public boolean usesWater() {
        return usesWater;
    }

    @Override
    public boolean stillValid(Player player) {
        // Client copies have no machine, so nothing can invalidate them;
        // the server defers to the BE distance check like every vanilla screen.
        return machine == null || Container.stillValidBlockEntity(machine, player);
    }

    /**
     * Shift-clicking the inventory lands items in the input slots first, then
     * fuel, falling back to the hotbar/main split.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Out-of-range indices are refused before slots.get can throw.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        int inputEnd = inputSlots;
        int outputEnd = inputEnd + outputSlots;
        int fuelEnd = outputEnd + fuelSlots;
        int mainStart = fuelEnd;
        // Offsets assume the standard player inventory layout: 27 main slots, then 9 hotbar slots.
        int hotbarStart = mainStart + 27;
        int hotbarEnd = hotbarStart + 9;

        ItemStack stack = slot.getItem();
        ItemStack taken = stack.copy();
        if (index < mainStart) {
            // Machine slot: unpack into the inventory, filling from the hotbar end.
            if (!moveItemStackTo(stack, mainStart, hotbarEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (
                (inputSlots <= 0 || !moveItemStackTo(stack, 0, inputEnd, false))
                        && (fuelSlots <= 0 || !moveItemStackTo(stack, outputEnd, fuelEnd, false))
        ) {
            // Inventory: push into the machine, or shuffle between the grids.
            if (index < hotbarStart) {
                if (!moveItemStackTo(stack, hotbarStart, hotbarEnd, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, mainStart, hotbarStart, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Nothing moved: returning EMPTY stops the caller's repeat-move loop.
        if (stack.getCount() == taken.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return taken;
    }
}
