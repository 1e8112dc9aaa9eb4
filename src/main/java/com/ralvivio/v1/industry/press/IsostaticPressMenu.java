/*
 * Builds the press's container menu on either side. The position constructor looks the press up in
 * the player's level and, on the client, syncs into plain data; server() hands over the press and
 * reads its telemetry live. Both press slots read and write the press's input and output stacks
 * rather than their backing container, and shift-clicks move output to the player and inventory
 * stacks only into the input.
 */
package com.ralvivio.v1.industry.press;

import com.ralvivio.v1.common.registry.OukaMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Isostatic press menu: the input slot, the take-only output slot, the player inventory, and
 * synced running, phase and crushes-per-minute data.
 */
public class IsostaticPressMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;
    public static final int INVENTORY_START = 2;
    /**
     * Exclusive end: the 27 main and 9 hotbar slots added by addStandardInventorySlots fill
     * indices 2 to 37.
     */
    public static final int HOTBAR_END = INVENTORY_START + 36;

    public static final int INPUT_X = 46;
    public static final int OUTPUT_X = 110;
    public static final int SLOT_Y = 40;
    public static final int INVENTORY_X = 12;
    public static final int INVENTORY_Y = 102;

    /**
     * Indices into data, which always has DATA_COUNT values.
     */
    public static final int DATA_RUNNING = 0;
    public static final int DATA_PHASE = 1;
    public static final int DATA_PER_MINUTE = 2;
    public static final int DATA_COUNT = 3;

    private final BlockPos pos;
    private final ContainerData data;
    private final @Nullable IsostaticPressBlockEntity press;

    /** Opens the menu for the block entity found at the given position, if any. */
    public IsostaticPressMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The level's side decides the kind of data; the press found may still be null.
        this(containerId, inventory, pos, find(inventory, pos), inventory.player.level().isClientSide());
    }

    public static IsostaticPressMenu server(int containerId, Inventory inventory, IsostaticPressBlockEntity press) {
        return new IsostaticPressMenu(containerId, inventory, press.getBlockPos(), press, false);
    }

    private IsostaticPressMenu(int containerId, Inventory inventory, BlockPos pos,
            @Nullable IsostaticPressBlockEntity press, boolean client) {
        super(OukaMenus.ISOSTATIC_PRESS, containerId);
        this.pos = pos.immutable();
        this.press = press;
        // The client, or a server with no press found, gets blank data that starts at zero; on the
        // client it is filled by data-slot sync.
        this.data = client || press == null ? new SimpleContainerData(DATA_COUNT) : live(press);
        // Both slots are views over the press's own stacks; the dummy container only gives them
        // valid indices.
        SimpleContainer dummy = new SimpleContainer(2);
        addSlot(new Slot(dummy, INPUT_SLOT, INPUT_X, SLOT_Y) {
            @Override
            public ItemStack getItem() {
                return press == null ? ItemStack.EMPTY : press.input();
            }

            @Override
            public void set(ItemStack stack) {
                if (press != null) {
                    press.setInputStack(stack);
                }
            }

            @Override
            public ItemStack remove(int amount) {
                // split cuts up to amount from the live input and shrinks it; the shrunk stack is
                // then passed back through setInputStack so the press handles the change.
                if (press == null || press.input().isEmpty()) {
                    return ItemStack.EMPTY;
                }
                ItemStack taken = press.input().split(amount);
                press.setInputStack(press.input());
                return taken;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                // On the client getLevel is not a ServerLevel, so this is false there and only the
                // server accepts placements.
                return press != null && press.getLevel() instanceof ServerLevel server && press.crushes(server, stack);
            }

            @Override
            public boolean hasItem() {
                return !getItem().isEmpty();
            }
        });
        addSlot(new Slot(dummy, OUTPUT_SLOT, OUTPUT_X, SLOT_Y) {
            @Override
            public ItemStack getItem() {
                return press == null ? ItemStack.EMPTY : press.output();
            }

            @Override
            public void set(ItemStack stack) {
                if (press != null) {
                    press.setOutputStack(stack);
                }
            }

            @Override
            public ItemStack remove(int amount) {
                if (press == null || press.output().isEmpty()) {
                    return ItemStack.EMPTY;
                }
                // Same split-and-set pattern as the input slot.
                ItemStack taken = press.output().split(amount);
                press.setOutputStack(press.output());
                return taken;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                // Take-only: nothing may be placed into the output.
                return false;
            }

            @Override
            public boolean hasItem() {
                return !getItem().isEmpty();
            }
        });
        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        // On the client these three slots fill the SimpleContainerData that running, phase and
        // crushesPerMinute read.
        addDataSlots(data);
    }

    private static @Nullable IsostaticPressBlockEntity find(Inventory inventory, BlockPos pos) {
        Level level = inventory.player.level();
        return level.getBlockEntity(pos) instanceof IsostaticPressBlockEntity press ? press : null;
    }

    private static ContainerData live(IsostaticPressBlockEntity press) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_RUNNING -> press.running() ? 1 : 0;
                    case DATA_PHASE -> press.phase();
                    // The rate is computed from the current game time, and is 0 while the press
                    // has no level.
                    case DATA_PER_MINUTE -> press.getLevel() == null ? 0 : press.crushesPerMinute(press.getLevel().getGameTime());
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Read-only telemetry.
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

    public boolean running() {
        return data.get(DATA_RUNNING) != 0;
    }

    public int phase() {
        return data.get(DATA_PHASE);
    }

    public int crushesPerMinute() {
        return data.get(DATA_PER_MINUTE);
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu opened without a press never closes on its own; otherwise the standard distance
        // and removal check applies.
        return press == null || Container.stillValidBlockEntity(press, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Returning EMPTY signals that nothing moved, which stops the shift-click loop; a
        // successful move returns a copy of the stack from before.
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // The output goes to the player inventory; inventory stacks go only to the input, whose
        // mayPlace rejects what the press cannot crush.
        if (index == OUTPUT_SLOT) {
            // Reverse order fills from the end of the range, so hotbar slots come first.
            if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < INVENTORY_START || !moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }
        // moveItemStackTo shrank stack in place, so this writes the remainder back, or EMPTY,
        // through the slot's set.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return moved;
    }
}
