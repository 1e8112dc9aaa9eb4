/*
 * Builds the miner's window on both sides. The server constructor wires in the block entity's tool
 * slot, its buffer and a live read-only view of its status, while the client constructor uses
 * empty containers of the same sizes. Slots are added in a fixed order (tool, then 27 buffer
 * slots, then 36 player slots), and every index constant relies on that order. Status values reach
 * the client through data slots and are read back through typed getters, and shift-clicks route
 * stacks between the three groups.
 */
package com.ralvivio.v1.industry.miner;

import com.ralvivio.v1.common.component.MinerAreaComponent;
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
 * The resonant miner's menu: one tool slot, a 27-slot output buffer the player can only take
 * from, the player's inventory, and seven synced status values.
 */
public class ResonantMinerMenu extends AbstractContainerMenu {

    /// The tool slot.
    public static final int TOOL_SLOT = 0;
    /// The output buffer: 27 slots that accept nothing from the player.
    public static final int BUFFER_START = 1;
    /**
     * This is an exclusive end covering slots 1 through 27, so it equals INVENTORY_START.
     */
    public static final int BUFFER_END = 28;
    /// The player's inventory, followed by the hotbar.
    public static final int INVENTORY_START = 28;
    /**
     * 28 plus the 27 main inventory slots gives 55; the hotbar then takes 55 through 63, and
     * HOTBAR_END is exclusive.
     */
    public static final int HOTBAR_START = 55;
    public static final int HOTBAR_END = 64;

    public static final int TOOL_X = 8;
    public static final int TOOL_Y = 26;
    public static final int BUFFER_X = 8;
    public static final int BUFFER_Y = 72;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 140;

    public static final int DATA_STATE = 0;
    public static final int DATA_STAGE = 1;
    /// Stored energy as permille of capacity, so it fits a data slot.
    public static final int DATA_ENERGY_PERMILLE = 2;
    public static final int DATA_RADIUS = 3;
    public static final int DATA_DEPTH = 4;
    public static final int DATA_PREVIEW = 5;
    public static final int DATA_SILK_TOUCH = 6;
    public static final int DATA_COUNT = 7;

    private final BlockPos pos;
    private final ContainerData data;
    /// {@code null} on the client.
    private final @Nullable ResonantMinerBlockEntity miner;

    /// The client constructor: backed by empty containers and plain synced data.
    public ResonantMinerMenu(int id, Inventory playerInventory, BlockPos pos) {
        // The sizes must match the server side (1 tool, 27 buffer, 7 data) so that slot and data
        // indices line up when synced.
        this(
                id, playerInventory, pos,
                new SimpleContainer(1), new SimpleContainer(27),
                new SimpleContainerData(DATA_COUNT), null
        );
    }

    /// The server constructor: backed by the miner's own containers and live data.
    public static ResonantMinerMenu server(
            int id, Inventory playerInventory, ResonantMinerBlockEntity miner) {
        return new ResonantMinerMenu(
                id, playerInventory, miner.getBlockPos(),
                miner.toolSlot(), miner.buffer(), live(miner), miner
        );
    }

    private ResonantMinerMenu(
            int id, Inventory playerInventory, BlockPos pos,
            Container tool, Container buffer, ContainerData data,
            @Nullable ResonantMinerBlockEntity miner) {
        super(OukaMenus.RESONANT_MINER, id);
        // These checks throw if a container or data source is smaller than the layout needs.
        checkContainerSize(tool, 1);
        checkContainerSize(buffer, 27);
        checkContainerDataCount(data, DATA_COUNT);
        this.pos = pos.immutable();
        this.data = data;
        this.miner = miner;

        // Tool slot: accepts only a mining tool.
        addSlot(new Slot(tool, 0, TOOL_X, TOOL_Y) {

            @Override
            public boolean mayPlace(ItemStack stack) {
                return ResonantMinerBlockEntity.isTool(stack);
            }

            // One tool at a time.
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        // Output buffer: the player may take from it but never place into it.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // The container index runs row-major. For row 1, column 2 that is slot 11, drawn
                // at x 8+36=44 and y 72+18=90, since each cell is 18 pixels.
                addSlot(new Slot(
                        buffer, row * 9 + col,
                        BUFFER_X + col * 18, BUFFER_Y + row * 18) {

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
        }
        // Adds the 27 main inventory slots and 9 hotbar slots; they land at indices 28 to 63 only
        // because the tool and buffer slots were added first.
        addStandardInventorySlots(playerInventory, INVENTORY_X, INVENTORY_Y);
        // Registers the seven values for syncing; on the server each value is read through the
        // live view's get.
        addDataSlots(data);
    }

    private static ContainerData live(ResonantMinerBlockEntity miner) {
        return new ContainerData() {

            @Override
            public int get(int index) {
                MinerAreaComponent area = miner.area();
                return switch (index) {
                    case DATA_STATE -> miner.state().ordinal();
                    case DATA_STAGE -> miner.crackStage();
                    // Guards against division by zero and multiplies in long before dividing. For
                    // example, 2500 stored of 10000 gives 2500*1000/10000 = 250 permille.
                    case DATA_ENERGY_PERMILLE -> miner.capacity() <= 0L
                            ? 0
                            : (int) (miner.stored() * 1000L / miner.capacity());
                    case DATA_RADIUS -> area.radius();
                    case DATA_DEPTH -> area.depth();
                    case DATA_PREVIEW -> area.preview() ? 1 : 0;
                    case DATA_SILK_TOUCH -> area.silkTouch() ? 1 : 0;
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

    public MinerState state() {
        // The raw ordinal synced from the server is turned back into a state here.
        return MinerState.byId(data.get(DATA_STATE));
    }

    public int crackStage() {
        return data.get(DATA_STAGE);
    }

    public int energyPermille() {
        return data.get(DATA_ENERGY_PERMILLE);
    }

    public int radius() {
        return data.get(DATA_RADIUS);
    }

    public int depth() {
        return data.get(DATA_DEPTH);
    }

    public boolean preview() {
        return data.get(DATA_PREVIEW) != 0;
    }

    public boolean silkTouch() {
        return data.get(DATA_SILK_TOUCH) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy has no block entity and so never invalidates itself; on the server the
        // player must still be in range of the miner's block entity.
        return miner == null || Container.stillValidBlockEntity(miner, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Out-of-range indices return EMPTY, which reports that nothing moved.
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < INVENTORY_START) {
            // From the tool slot or buffer into the player's inventory.
            if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (ResonantMinerBlockEntity.isTool(stack)
                && !slots.get(TOOL_SLOT).hasItem()) {
            if (!moveItemStackTo(stack, TOOL_SLOT, TOOL_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            if (!moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If the count is unchanged, nothing moved, so EMPTY is returned instead of the copy.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        // Runs the slot's take handling with the remainder, while the copy reports what the slot
        // held before the move.
        slot.onTake(player, stack);
        return copy;
    }
}
