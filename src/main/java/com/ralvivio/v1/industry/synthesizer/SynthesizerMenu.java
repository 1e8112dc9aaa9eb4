/*
 * Builds the cobblestone synthesizer's container menu: nine take-only output slots in a 3x3 grid,
 * then the standard player slots, then eight synced integers. On the server, the static factory
 * wires the menu to the block entity's own output container. It also supplies a ContainerData that
 * reads the machine's fields on every get. On the client, the public constructor supplies an empty
 * 9-slot container and a plain data array that the sync fills in. The typed getters turn those
 * integers back into mode, state, fluid and gauge values for the screen.
 */
package com.ralvivio.v1.industry.synthesizer;

import com.ralvivio.v1.common.registry.OukaMenus;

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

/**
 * Container for {@link CobblestoneSynthesizerBlockEntity}: 9 read-only output slots on a 3x3
 * grid, the player inventory, and an 8-value {@link ContainerData}. The base position travels
 * separately from the output container.
 */
public class SynthesizerMenu extends AbstractContainerMenu {

    /**
     * Slot index ranges with exclusive ends: output 0..8, main inventory 9..35, hotbar 36..44.
     * They hold only because the constructor adds the output grid before calling
     * addStandardInventorySlots, and quickMoveStack routes by these bounds.
     */
    public static final int OUTPUT_START = 0;
    public static final int OUTPUT_END = 9;
    public static final int INVENTORY_START = 9;
    public static final int HOTBAR_START = 36;
    public static final int HOTBAR_END = 45;

    public static final int OUTPUT_X = 98;
    public static final int OUTPUT_Y = 20;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 90;

    /**
     * Positions in the ContainerData, read by the getters below; DATA_COUNT sizes the client array
     * and is checked in the constructor.
     */
    public static final int DATA_MODE = 0;
    public static final int DATA_STATE = 1;
    public static final int DATA_LAVA_MB = 2;
    public static final int DATA_WATER_MB = 3;
    public static final int DATA_PROGRESS = 4;
    public static final int DATA_PERIOD = 5;
    public static final int DATA_ENERGY_PERMILLE = 6;
    public static final int DATA_OVERCLOCK = 7;
    public static final int DATA_COUNT = 8;

    private final BlockPos pos;
    private final ContainerData data;
    /**
     * Null in the client-side menu, which makes stillValid always true there.
     */
    private final @Nullable CobblestoneSynthesizerBlockEntity synthesizer;

    /** Client-side constructor: an empty 9-slot output view read from the synced data. */
    public SynthesizerMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        // The client has no block entity, so the slots and data start empty and are filled only by
        // server sync.
        this(containerId, playerInventory, pos, new SimpleContainer(9),
                new SimpleContainerData(DATA_COUNT), null);
    }

    /** Server-side open: the menu views the controller's output slots and live data. */
    public static SynthesizerMenu server(int containerId, Inventory playerInventory,
            CobblestoneSynthesizerBlockEntity synthesizer) {
        return new SynthesizerMenu(containerId, playerInventory, synthesizer.getBlockPos(),
                synthesizer.output(), live(synthesizer), synthesizer);
    }

    private SynthesizerMenu(int containerId, Inventory playerInventory, BlockPos pos,
            Container output, ContainerData data,
            @Nullable CobblestoneSynthesizerBlockEntity synthesizer) {
        super(OukaMenus.COBBLESTONE_SYNTHESIZER, containerId);
        // Both checks throw if the container or data is smaller than the layout the slots and
        // getters index into.
        checkContainerSize(output, OUTPUT_END);
        checkContainerDataCount(data, DATA_COUNT);
        // Stores an immutable copy, so a mutable position passed in cannot change the menu's
        // anchor later.
        this.pos = pos.immutable();
        this.data = data;
        this.synthesizer = synthesizer;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Container index runs row-major; for row 1, col 2 the index is 5, at x = 98 + 36
                // = 134 and y = 20 + 18 = 38.
                addSlot(new Slot(output, row * 3 + col,
                        OUTPUT_X + col * 18, OUTPUT_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false; // output only — players cannot insert items
                    }
                });
            }
        }
        addStandardInventorySlots(playerInventory, INVENTORY_X, INVENTORY_Y);
        // Registers all eight values for syncing, so server changes reach the client's
        // SimpleContainerData.
        addDataSlots(data);
    }

    private static ContainerData live(CobblestoneSynthesizerBlockEntity synthesizer) {
        return new ContainerData() {
            @Override public int get(int index) {
                return switch (index) {
                    case DATA_MODE -> synthesizer.mode().ordinal();
                    case DATA_STATE -> synthesizer.state().ordinal();
                    // Fluid amounts are stored in droplets, 81 per millibucket.
                    case DATA_LAVA_MB -> (int) (synthesizer.lava() / 81L);
                    // Integer division truncates, so 160 droplets show as 1 mB.
                    case DATA_WATER_MB -> (int) (synthesizer.water() / 81L);
                    case DATA_PROGRESS -> synthesizer.progress();
                    case DATA_PERIOD -> synthesizer.mode().period();
                    // A capacity of zero or less reports 0 instead of dividing by zero; for
                    // example, stored 250 of capacity 1000 gives 250 permille.
                    case DATA_ENERGY_PERMILLE -> synthesizer.capacity() <= 0 ? 0
                            : (int) (synthesizer.stored() * 1000 / synthesizer.capacity());
                    case DATA_OVERCLOCK -> synthesizer.overclock().quarters();
                    // An unknown index reads as 0.
                    default -> 0;
                };
            }

            @Override public void set(int index, int value) {
                // Read-only: synced from the server only.
            }

            @Override public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public BlockPos pos() {
        return pos;
    }

    public SynthesizerMode mode() {
        // An out-of-range id falls back to COBBLE; the all-zero data before the first sync also
        // decodes to COBBLE.
        return SynthesizerMode.byIdOrCobble(data.get(DATA_MODE));
    }

    public SynthesizerState state() {
        // An out-of-range id decodes as NO_FLUID.
        return SynthesizerState.byId(data.get(DATA_STATE));
    }

    public int lavaMillibuckets() {
        return data.get(DATA_LAVA_MB);
    }

    public int waterMillibuckets() {
        return data.get(DATA_WATER_MB);
    }

    public int progress() {
        return data.get(DATA_PROGRESS);
    }

    public int period() {
        return data.get(DATA_PERIOD);
    }

    /** Buffer fill in permille (0..1000), for the GUI energy gauge. */
    public int energyPermille() {
        return data.get(DATA_ENERGY_PERMILLE);
    }

    /** Overclock in quarter steps, for the GUI overclock display. */
    public int overclockQuarters() {
        return data.get(DATA_OVERCLOCK);
    }

    @Override
    public boolean stillValid(Player player) {
        // On the server, Container.stillValidBlockEntity decides whether the menu stays open.
        return synthesizer == null || Container.stillValidBlockEntity(synthesizer, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Rejects indices outside the slot list instead of throwing.
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();

        // Output slots move into the whole player range, filling from the end. Main inventory
        // moves to the hotbar, and the hotbar moves back to main. No route puts items into the
        // output grid.
        if (index < INVENTORY_START) {
            // Output -> player.
            if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            if (!moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false)) {
            return ItemStack.EMPTY;
        }

        // An emptied source slot is cleared through setByPlayer; a partial move only marks it
        // changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved, so EMPTY signals that no transfer happened.
        if (stack.getCount() == moved.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        // Returns the copy taken before the move, not the remaining stack.
        return moved;
    }
}
