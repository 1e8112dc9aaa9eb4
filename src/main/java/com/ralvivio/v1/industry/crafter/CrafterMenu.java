/*
 * Builds the crafter's screen menu in two forms. The public constructor is the client shell: empty
 * containers and a plain data array that the server's slot and data sync fill in. server() wires
 * in the block entity's real containers, plus a read-only ContainerData computed live from the
 * crafter. Slots are added in a fixed order (9 pattern, result, 18 inputs, 9 outputs, then the
 * player inventory), and the index constants must match that order. Pattern clicks go through
 * clicked and setGhost to the crafter on the server. broadcastChanges recomputes the result
 * preview before each sync.
 */
package com.ralvivio.v1.industry.crafter;

import com.ralvivio.v1.common.registry.OukaMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Pattern, result and outputs up top, the input storage below them, the player inventory at the bottom. */
public class CrafterMenu extends AbstractContainerMenu {
    /** The ghost pattern grid, three by three. */
    public static final int PATTERN_START = 0, PATTERN_END = PATTERN_START + 9;
    /**
     * Slot index 9, directly after pattern slots 0–8.
     */
    public static final int RESULT_SLOT = PATTERN_END; // display only, always ghost-locked
    /** The input storage slots. */
    public static final int INPUT_START = RESULT_SLOT + 1, INPUT_END = INPUT_START + 18;
    /**
     * Outputs take indices 28–36, after the inputs at 10–27.
     */
    public static final int OUTPUT_START = INPUT_END, OUTPUT_END = OUTPUT_START + 9;
    public static final int INVENTORY_START = OUTPUT_END;
    /**
     * The player inventory takes 37–63 and the hotbar 64–72, so HOTBAR_END (73) is the total slot
     * count quickMoveStack relies on.
     */
    public static final int HOTBAR_START = INVENTORY_START + 27, HOTBAR_END = HOTBAR_START + 9;

    /**
     * Pixel positions on the screen; each grid step below adds 18 pixels.
     */
    public static final int PATTERN_X = 8, PATTERN_Y = 20;
    public static final int RESULT_X = 80, RESULT_Y = 38;
    public static final int OUTPUT_X = 116, OUTPUT_Y = 20;
    public static final int INPUT_X = 8, INPUT_Y = 90;
    public static final int INVENTORY_X = 8, INVENTORY_Y = 142;

    public static final int DATA_STATE = 0;
    public static final int DATA_ENERGY_PERMILLE = 1;
    public static final int DATA_OVERCLOCK = 2;
    public static final int DATA_BOOST = 3;
    /** Lifetime crafted, split into low and high 15 bits so each half fits a synced data slot. */
    public static final int DATA_CRAFTED_LOW = 4;
    public static final int DATA_CRAFTED_HIGH = 5;
    public static final int DATA_COUNT = 6;

    private final BlockPos pos;
    private final Container pattern;
    private final Container input;
    /**
     * Kept by the menu itself rather than the block entity, so it only shows the preview and never
     * holds a real item.
     */
    private final SimpleContainer result = new SimpleContainer(1);
    private final ContainerData data;
    private final @Nullable MolecularCrafterBlockEntity crafter; // null in the client-side shell

    /** Client shell, filled by the server's sync. */
    public CrafterMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, pos, new SimpleContainer(9),
            new SimpleContainer(18), new SimpleContainer(9),
            new SimpleContainerData(DATA_COUNT), null);
    }

    /** Server side: displays the block entity's real containers and a live ContainerData view of it. */
    public static CrafterMenu server(int containerId, Inventory inventory, MolecularCrafterBlockEntity crafter) {
        return new CrafterMenu(containerId, inventory, crafter.getBlockPos(), crafter.pattern(), crafter.input(),
            crafter.output(), live(crafter), crafter);
    }

    private CrafterMenu(int containerId, Inventory inventory, BlockPos pos, Container pattern, Container input,
            Container output, ContainerData data, @Nullable MolecularCrafterBlockEntity crafter) {
        super(OukaMenus.MOLECULAR_MICRO_CRAFTER, containerId);
        // Each check throws if the container or data is smaller than the slot layout below
        // expects.
        checkContainerSize(pattern, 9);
        checkContainerSize(input, 18);
        checkContainerSize(output, 9);
        checkContainerDataCount(data, DATA_COUNT);
        this.pos = pos.immutable();
        this.pattern = pattern;
        this.input = input;
        this.data = data;
        this.crafter = crafter;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Row and column map to index row*3+column. Row 1, column 2, for example, is cell
                // 5, drawn at x 44, y 38.
                addSlot(new Slot(pattern, row * 3 + column, PATTERN_X + column * 18, PATTERN_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false; // the pattern is edited through clicks, not by placing items
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }

                    @Override
                    public int getMaxStackSize() {
                        // A ghost only names an item, so one is enough.
                        return 1;
                    }
                });
            }
        }
        addSlot(new Slot(result, 0, RESULT_X, RESULT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return false;
            }
        });

        // The inputs are storage: mayPlace refuses anything the pattern leaves no room for, and the
        // stack cap keeps each slot within the remaining room for its item.
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(input, row * 9 + column, INPUT_X + column * 18, INPUT_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // room is what the pattern's budget still admits for this exact item
                        // across all inputs; zero or less refuses the stack.
                        return CrafterPattern.room(pattern, input, stack) > 0;
                    }

                    // What is already in this slot counts toward the cap as well as the free room.
                    @Override
                    public int getMaxStackSize(ItemStack stack) {
                        var held = getItem();
                        // room already subtracts what this slot holds, so that amount is added
                        // back. With 10 held here, room 6 and a stack size of 64, the cap is
                        // min(64, 16) = 16.
                        long room = CrafterPattern.room(pattern, input, stack);
                        long owned = !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) ? held.getCount() : 0;
                        return (int) Math.min(stack.getMaxStackSize(), owned + room);
                    }
                });
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                addSlot(new Slot(output, row * 3 + column, OUTPUT_X + column * 18, OUTPUT_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
        }

        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        // Registers the data so its values are synced to the client shell's array.
        addDataSlots(data);
        refreshResult();
    }

    private static ContainerData live(MolecularCrafterBlockEntity crafter) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_STATE -> crafter.state().ordinal();
                    // Fill in thousandths: 2500 stored of 10000 gives 250. A capacity of zero or
                    // less reports 0 instead of dividing by it.
                    case DATA_ENERGY_PERMILLE -> crafter.capacity() <= 0 ? 0 : (int) (crafter.stored() * 1000 / crafter.capacity());
                    case DATA_OVERCLOCK -> crafter.overclock().quarters();
                    case DATA_BOOST -> crafter.overclock().boostQuarters();
                    // The count is capped at 2^30−1 and split into two 15-bit halves, so each half
                    // stays a non-negative 16-bit value. For example, 40000 gives low 7232 and
                    // high 1.
                    case DATA_CRAFTED_LOW -> (int) (Math.min(crafter.crafted(), 0x3FFF_FFFFL) & 0x7FFF);
                    case DATA_CRAFTED_HIGH -> (int) ((Math.min(crafter.crafted(), 0x3FFF_FFFFL) >> 15) & 0x7FFF);
                    default -> 0;
                };
            }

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

    // --- synced data ------------------------------------------------------------------------

    public CrafterState state() {
        return CrafterState.byId(data.get(DATA_STATE));
    }

    /** The energy buffer's fill in thousandths. */
    public int energyPermille() {
        return data.get(DATA_ENERGY_PERMILLE);
    }

    public int overclockQuarters() {
        return data.get(DATA_OVERCLOCK);
    }

    public int boostQuarters() {
        return data.get(DATA_BOOST);
    }

    public long crafted() {
        // Rejoins the halves: 1 << 15 | 7232 gives 40000 again.
        return (long) (data.get(DATA_CRAFTED_HIGH) & 0x7FFF) << 15 | (data.get(DATA_CRAFTED_LOW) & 0x7FFF);
    }

    public ItemStack resultPreview() {
        return result.getItem(0);
    }

    /** Recomputes the preview on the server and updates the cell only when the preview changed. */
    private void refreshResult() {
        // Only the server side has a crafter. The client sees the preview through the normal sync
        // of the result slot.
        if (crafter != null && crafter.getLevel() instanceof ServerLevel serverLevel) {
            var shown = crafter.resultPreview(serverLevel);
            // Writes only on a real change (item, count and components), so an unchanged preview
            // is not set again on every broadcast.
            if (!ItemStack.matches(shown, result.getItem(0))) {
                result.setItem(0, shown);
            }
        }
    }

    @Override
    public void broadcastChanges() {
        // Refreshing first lets a new preview go out in the same broadcast.
        refreshResult();
        super.broadcastChanges();
    }

    // --- ghost pattern editing --------------------------------------------------------------

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Every click on a pattern cell stops here and never reaches the default handling, so no
        // item moves. Only a PICKUP click sets the cell from the carried stack; shift-clicks,
        // swaps and throws do nothing.
        if (slotId >= PATTERN_START && slotId < PATTERN_END) {
            if (input == ContainerInput.PICKUP) {
                setGhost(player, slotId - PATTERN_START, getCarried());
            }
            return;
        }
        if (slotId == RESULT_SLOT) {
            return;
        }
        super.clicked(slotId, button, input, player);
    }

    private void setGhost(Player player, int cell, ItemStack from) {
        // The client shell has no crafter and stops here. On the server, the same permission
        // checks as the config packets apply.
        if (crafter == null || !(player instanceof ServerPlayer serverPlayer)
                || !CrafterConfig.mayEdit(serverPlayer, pos)) {
            return;
        }
        crafter.setPatternCell(cell, from);
        refreshResult();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks on pattern or result slots, and out-of-range indices, move nothing.
        if (index < INPUT_START || index >= slots.size()) {
            return ItemStack.EMPTY; // pattern/result are ghost slots
        }
        var slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        var stack = slot.getItem();
        var copy = stack.copy();
        // Inputs and outputs go to the player, filling from the hotbar end first. Player items go
        // only to the inputs, where moveItemStackTo honours each input slot's mayPlace and stack
        // cap.
        if (index < INVENTORY_START) {
            if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, INPUT_START, INPUT_END, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning empty when nothing moved ends the caller's repeated quick-move loop.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client shell is always valid; the server checks the block entity still exists and
        // the player is within reach.
        return crafter == null || Container.stillValidBlockEntity(crafter, player);
    }
}
