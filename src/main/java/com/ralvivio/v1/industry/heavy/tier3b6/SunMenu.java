/*
 * Provides the container menu for the artificial sun core: a row of fuel slots, the player's
 * inventory and eight synced integer values. The server instance, made through server(), wraps the
 * real block entity's fuel container and a ContainerData that reads the fusion core on every get.
 * The client instance, built from a BlockPos, uses an empty SimpleContainer and
 * SimpleContainerData that vanilla data-slot sync fills in. The accessors read those indices, and
 * quickMoveStack moves stacks between the fuel slots and the player's inventory.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.industry.heavy.power.FusionCore;
import com.ralvivio.v1.industry.heavy.power.PowerMath;
import com.ralvivio.v1.industry.heavy.power.SunPhase;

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

import org.jspecify.annotations.Nullable;

public class SunMenu extends AbstractContainerMenu {
    public static final int FUEL_X = 44;
    public static final int FUEL_Y = 24;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 90;

    /**
     * Both sides use these indices into data. DATA_COUNT must equal the number of values that live
     * serves.
     */
    public static final int DATA_PHASE = 0;
    public static final int DATA_OUTPUT = 1;
    public static final int DATA_CAPACITOR = 2;
    public static final int DATA_FUEL = 3;
    public static final int DATA_BURN = 4;
    public static final int DATA_HOLD = 5;
    public static final int DATA_MISSING = 6;
    public static final int DATA_NEEDS = 7;
    public static final int DATA_COUNT = 8;

    /**
     * This divisor turns raw core fuel into displayed units with integer division; for example,
     * 75000000000 fuel shows as 2 units.
     */
    public static final long FUEL_UNIT = 30000000000L;

    private final BlockPos pos;
    private final ContainerData data;
    /**
     * Null on the client, where the menu only mirrors synced values.
     */
    private final @Nullable ArtificialSunCoreBlockEntity machine;

    /** 客户端构造：不持有方块实体，只收同步数据。 */
    public SunMenu(final int containerId, final Inventory inventory, final BlockPos pos) {
        this(containerId, inventory, pos, null);
    }

    /** 服务端可携带真实 BE；关闭判定也回到该方块。 */
    public static SunMenu server(final int containerId, final Inventory inventory,
            final ArtificialSunCoreBlockEntity machine) {
        return new SunMenu(containerId, inventory, machine.getBlockPos(), machine);
    }

    private SunMenu(final int containerId, final Inventory inventory, final BlockPos pos,
            final @Nullable ArtificialSunCoreBlockEntity machine) {
        super(PowerMenus.SUN, containerId);
        // The position is stored immutable, so a mutable BlockPos passed in cannot change it
        // later.
        this.pos = pos.immutable();
        this.machine = machine;
        final Container fuel = machine == null ? new SimpleContainer(Tier3B6Numbers.SUN_FUEL_SLOTS) : machine.fuel();
        final ContainerData values = machine == null ? new SimpleContainerData(DATA_COUNT) : live(machine);
        // Both checks throw if the container or data source is smaller than the layout below
        // expects.
        checkContainerSize(fuel, Tier3B6Numbers.SUN_FUEL_SLOTS);
        checkContainerDataCount(values, DATA_COUNT);
        data = values;
        for (int i = 0; i < Tier3B6Numbers.SUN_FUEL_SLOTS; i++) {
            final int index = i;
            // Fuel slot i is drawn at x = 44 + 18 * i in a single row at y = 24.
            addSlot(new Slot(fuel, index, FUEL_X + 18 * index, FUEL_Y) {
                @Override
                public boolean mayPlace(final ItemStack stack) {
                    // Placement follows the container's own rule for each slot, so shift-click
                    // moves through moveItemStackTo respect it too.
                    return fuel.canPlaceItem(this.index, stack);
                }
            });
        }
        // This adds 27 main-inventory slots and then 9 hotbar slots after the fuel slots;
        // quickMoveStack depends on this order.
        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        addDataSlots(values);
    }

    private static ContainerData live(final ArtificialSunCoreBlockEntity machine) {
        return new ContainerData() {
            @Override
            public int get(final int index) {
                // The core is read again on every call, so each sync sends current values and
                // nothing is cached.
                final FusionCore core = machine.fusion();
                return switch (index) {
                    case DATA_PHASE -> core.phase().ordinal();
                    case DATA_OUTPUT -> core.outputPermille();
                    case DATA_CAPACITOR -> PowerMath.permille(core.capacitor(), FusionCore.CAPACITOR);
                    // Data slots reach the client as 16-bit shorts, so the unit count is capped at
                    // Short.MAX_VALUE to avoid wrapping.
                    case DATA_FUEL -> (int) Math.min(Short.MAX_VALUE, core.fuel() / FUEL_UNIT);
                    case DATA_BURN -> core.burnPermille();
                    case DATA_HOLD -> core.hold();
                    case DATA_MISSING -> machine.missingMask();
                    case DATA_NEEDS -> machine.neededMask();
                    default -> 0;
                };
            }

            @Override
            public void set(final int index, final int value) {}

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public int data(final int index) {
        return data.get(index);
    }

    public BlockPos pos() {
        return pos;
    }

    public SunPhase phase() {
        // The synced ordinal is turned back into a phase through SunPhase.byId.
        return SunPhase.byId(data.get(DATA_PHASE));
    }

    public int outputPermille() {
        return data.get(DATA_OUTPUT);
    }

    public int capacitorPermille() {
        return data.get(DATA_CAPACITOR);
    }

    public int fuelUnits() {
        return data.get(DATA_FUEL);
    }

    public int burnPermille() {
        return data.get(DATA_BURN);
    }

    public int holdTicks() {
        return data.get(DATA_HOLD);
    }

    public int missingMask() {
        return data.get(DATA_MISSING);
    }

    public int needsMask() {
        return data.get(DATA_NEEDS);
    }

    @Override
    public boolean stillValid(final Player player) {
        // The client copy always stays open; the server closes the menu when
        // Container.stillValidBlockEntity fails for the player and this block entity.
        return machine == null || Container.stillValidBlockEntity(machine, player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        final Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        // Slot layout: fuel slots 0 to SUN_FUEL_SLOTS - 1, then 27 main-inventory slots, then 9
        // hotbar slots.
        final int fuelEnd = Tier3B6Numbers.SUN_FUEL_SLOTS;
        final int inventoryStart = fuelEnd;
        final int hotbarStart = inventoryStart + 27;
        final int hotbarEnd = hotbarStart + 9;
        final ItemStack stack = slot.getItem();
        final ItemStack moved = stack.copy();
        // A stack taken from a fuel slot goes to the player's inventory, filled from the hotbar
        // end backwards.
        if (index < inventoryStart) {
            if (!moveItemStackTo(stack, inventoryStart, hotbarEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, fuelEnd, false)) {
            if (index < hotbarStart) {
                if (!moveItemStackTo(stack, hotbarStart, hotbarEnd, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, inventoryStart, hotbarStart, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved ends vanilla's repeated shift-click loop.
        if (stack.getCount() == moved.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return moved;
    }
}
