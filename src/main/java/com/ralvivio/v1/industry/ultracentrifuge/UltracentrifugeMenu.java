/*
 * Builds the ultracentrifuge's container menu. Slot 0 is a live view of the machine's input stack,
 * the next slots mirror its output container and only allow taking, and the player inventory and
 * hotbar follow. On the server, rpm and phase are read straight from the machine through a
 * read-only data source. On the client they arrive through the standard data-slot sync into a
 * plain array, where rpm() and phase() decode them. Shift-clicking moves outputs into the player
 * inventory and inventory items into the input slot.
 */
package com.ralvivio.v1.industry.ultracentrifuge;

import com.ralvivio.v1.common.registry.OukaMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
 * Ultracentrifuge menu: one input slot, a row of take-only output slots, the
 * player inventory, and synced rpm and phase data.
 */
public class UltracentrifugeMenu extends AbstractContainerMenu {
    /**
     * Slot layout with eight outputs: input 0, outputs 1 to 8, inventory 9 to 35, hotbar 36 to 44;
     * OUTPUT_END and HOTBAR_END are exclusive.
     */
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_START = 1;
    public static final int OUTPUT_END = OUTPUT_START + UltracentrifugeBlockEntity.OUTPUT_SLOTS;
    public static final int INVENTORY_START = OUTPUT_END;
    public static final int HOTBAR_START = INVENTORY_START + 27;
    public static final int HOTBAR_END = HOTBAR_START + 9;

    /**
     * Pixel positions of the top-left slot of each group; output slots are laid out 18 pixels
     * apart.
     */
    public static final int INPUT_X = 19;
    public static final int INPUT_Y = 60;
    public static final int OUTPUT_X = 19;
    public static final int OUTPUT_Y = 100;
    public static final int INVENTORY_X = 19;
    public static final int INVENTORY_Y = 136;

    /** rpm is split into a low and a high 16-bit half. */
    public static final int DATA_RPM_LOW = 0;
    /**
     * Data slot values travel as 16-bit shorts, and MAX_RPM of 60000 does not fit in a signed
     * short, hence the split.
     */
    public static final int DATA_RPM_HIGH = 1;
    /** Machine phase, one of the block entity's PHASE_ constants. */
    public static final int DATA_PHASE = 2;
    public static final int DATA_COUNT = 3;

    private final BlockPos pos;
    private final ContainerData data;

    /** Opens the menu for the block entity found at the given position, if any. */
    public UltracentrifugeMenu(int containerId, Inventory inventory, BlockPos pos) {
        // Client entry point: the position comes from the screen-opening data, and the block
        // entity is looked up in the player's level, so it may be null.
        this(containerId, inventory, pos, find(inventory, pos), inventory.player.level().isClientSide());
    }

    public static UltracentrifugeMenu server(int containerId, Inventory inventory, UltracentrifugeBlockEntity machine) {
        // Server entry point used by createMenu, with the machine already known.
        return new UltracentrifugeMenu(containerId, inventory, machine.getBlockPos(), machine, false);
    }

    private UltracentrifugeMenu(int containerId, Inventory inventory, BlockPos pos,
            @Nullable UltracentrifugeBlockEntity machine, boolean client) {
        super(OukaMenus.ULTRACENTRIFUGE, containerId);
        // Takes an immutable copy so a mutable position passed in cannot shift later.
        this.pos = pos.immutable();
        /* Live data only on the server with a machine; otherwise filled by sync. */
        this.data = client || machine == null ? new SimpleContainerData(DATA_COUNT) : live(machine);

        // With no machine, a fresh empty container of the same size keeps the slot indices and
        // count unchanged.
        Container outputs = machine != null ? machine.output() : new SimpleContainer(UltracentrifugeBlockEntity.OUTPUT_SLOTS);

        /* The input slot is a view over the machine's single input stack. */
        Container dummy = new SimpleContainer(1);
        // The one-slot container only satisfies the Slot constructor; every read and write below
        // is redirected to the machine's input stack.
        addSlot(new Slot(dummy, INPUT_SLOT, INPUT_X, INPUT_Y) {
            @Override
            public ItemStack getItem() {
                return machine == null ? ItemStack.EMPTY : machine.input();
            }

            @Override
            public void set(ItemStack stack) {
                if (machine != null)
                    machine.setInput(stack);
            }

            @Override
            public ItemStack remove(int amount) {
                if (machine == null || machine.input().isEmpty())
                    return ItemStack.EMPTY;
                // split takes up to amount from the machine's stack in place; calling setInput
                // with the same stack then only marks the block entity changed.
                ItemStack taken = machine.input().split(amount);
                machine.setInput(machine.input());
                return taken;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only a server-side machine accepts items, and only those with a centrifuging
                // recipe; on the client the level is not a ServerLevel, so this returns false.
                return machine != null && machine.getLevel() instanceof ServerLevel server
                        && machine.separates(server, stack);
            }

            @Override
            public int getMaxStackSize() {
                return 64;
            }

            @Override
            public boolean hasItem() {
                // Reads through getItem, so the check sees the machine's stack and not the
                // one-slot container.
                return !getItem().isEmpty();
            }
        });

        /* Output slots are take-only. */
        for (int i = 0; i < UltracentrifugeBlockEntity.OUTPUT_SLOTS; i++) {
            // Output slots index straight into the machine's container; mayPlace returning false
            // blocks placing both by hand and by shift-click.
            addSlot(new Slot(outputs, i, OUTPUT_X + i * 18, OUTPUT_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        addDataSlots(data);
    }

    private static @Nullable UltracentrifugeBlockEntity find(Inventory inventory, BlockPos pos) {
        Level level = inventory.player.level();
        return level.getBlockEntity(pos) instanceof UltracentrifugeBlockEntity machine ? machine : null;
    }

    /**
     * Computes each value on every read, so the sync sends the current rpm and phase without
     * storing them.
     */
    private static ContainerData live(UltracentrifugeBlockEntity machine) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    // Example: speed 1 gives 60000 rpm, a low half of 60000 and a high half of 0,
                    // since no rpm up to MAX_RPM needs more than 16 bits.
                    case DATA_RPM_LOW -> UltracentrifugeTuning.rpm(machine.speed()) & 0xFFFF;
                    case DATA_RPM_HIGH -> UltracentrifugeTuning.rpm(machine.speed()) >>> 16;
                    case DATA_PHASE -> machine.phase();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Read-only telemetry
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /** Localized name of the current phase. */
    public String phaseWord() {
        // Any code other than the two active phases, including an unsynced 0, reads as idle.
        return switch (phase()) {
            case UltracentrifugeBlockEntity.PHASE_SPINNING_UP -> Component.translatable("ouka.ultracentrifuge.phase.spinning_up").getString();
            case UltracentrifugeBlockEntity.PHASE_SEPARATING -> Component.translatable("ouka.ultracentrifuge.phase.separating").getString();
            default -> Component.translatable("ouka.ultracentrifuge.phase.idle").getString();
        };
    }

    public BlockPos pos() {
        return pos;
    }

    public int rpm() {
        // Masking the low half undoes the sign extension of a value synced as a short: 60000
        // arrives as -5536, and -5536 & 0xFFFF gives 60000 again.
        return (data.get(DATA_RPM_HIGH) << 16) | (data.get(DATA_RPM_LOW) & 0xFFFF);
    }

    public int phase() {
        return data.get(DATA_PHASE);
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid while the block entity at the position is still an ultracentrifuge and the player
        // is within reach of it.
        return player.level().getBlockEntity(pos) instanceof UltracentrifugeBlockEntity machine
                && Container.stillValidBlockEntity(machine, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns a copy of the original stack when something moved and EMPTY otherwise, which
        // ends the caller's repeated shift-click transfer.
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = slots.get(index);

        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            moved = stack.copy();

            // Output slots go to the inventory and hotbar, filling from the end of that range
            // first.
            if (index >= OUTPUT_START && index < OUTPUT_END) {
                if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true))
                    return ItemStack.EMPTY;
            } else if (index < INVENTORY_START) {
                return ItemStack.EMPTY;
            } else {
                // Inventory and hotbar items go only into the input slot, subject to its mayPlace.
                if (!moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false))
                    return ItemStack.EMPTY;
            }

            // Writes back what remains; an emptied stack is replaced with EMPTY.
            slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        }

        return moved;
    }
}
