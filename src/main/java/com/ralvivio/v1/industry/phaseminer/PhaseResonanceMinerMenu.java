/*
 * Container logic for the phase resonance miner: one tool slot, a 27-slot view onto the 54-slot
 * output buffer, the player inventory, and eight synced integers. The server builds it through
 * server(), wiring in the block entity's own containers and a ContainerData that reads the miner
 * on every access. The client builds it with the public constructor, using empty containers and a
 * SimpleContainerData that vanilla data-slot syncing fills in. The accessors decode those
 * integers, so they read the same on both sides. Scrolling keeps a top-row offset in
 * clickMenuButton and forwards it to the BufferWindow that the buffer slots index into.
 */
package com.ralvivio.v1.industry.phaseminer;

import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.industry.miner.MinerState;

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

public class PhaseResonanceMinerMenu extends AbstractContainerMenu {
    public static final int TOOL_SLOT = 0;
    public static final int BUFFER_START = 1;
    // Only the visible rows of the buffer are slots; the window scrolls over the rest.
    public static final int BUFFER_END = BUFFER_START + 3 * 9;
    /**
     * Slot indices run 0 for the tool, 1 to 27 for the buffer view, 28 to 54 for the main
     * inventory and 55 to 63 for the hotbar; quickMoveStack relies on these bounds.
     */
    public static final int INVENTORY_START = BUFFER_END;
    public static final int HOTBAR_START = INVENTORY_START + 27;
    public static final int HOTBAR_END = HOTBAR_START + 9;

    public static final int TOOL_X = 19;
    public static final int TOOL_Y = 44;
    public static final int BUFFER_X = 19;
    public static final int BUFFER_Y = 78;
    public static final int VISIBLE_ROWS = 3;
    /**
     * 54 / 9 gives 6 buffer rows, so with 3 visible the top row can be 0 to 3.
     */
    public static final int BUFFER_ROWS = PhaseResonanceMinerTuning.BUFFER_SLOTS / 9;
    public static final int INVENTORY_X = 19;
    public static final int INVENTORY_Y = 136;

    /**
     * Indices into the ContainerData; live() and the accessors must use the same numbering, and
     * DATA_COUNT must stay one past the last.
     */
    public static final int DATA_STATE = 0;
    public static final int DATA_STAGE = 1;
    public static final int DATA_ENERGY_PERMILLE = 2;
    public static final int DATA_RADIUS = 3;
    public static final int DATA_DEPTH = 4;
    public static final int DATA_PREVIEW = 5;
    public static final int DATA_SILK_TOUCH = 6;
    public static final int DATA_MEASURED = 7;
    public static final int DATA_COUNT = 8;

    private final BlockPos pos;
    private final ContainerData data;
    private final @Nullable PhaseResonanceMinerBlockEntity miner;
    private final BufferWindow window;
    /**
     * Top visible buffer row for this menu instance, between 0 and BUFFER_ROWS - VISIBLE_ROWS.
     */
    private int bufferRow;

    public PhaseResonanceMinerMenu(final int containerId, final Inventory inventory, final BlockPos pos) {
        this(
                containerId,
                inventory,
                pos,
                new SimpleContainer(1),
                new SimpleContainer(PhaseResonanceMinerTuning.BUFFER_SLOTS),
                new SimpleContainerData(DATA_COUNT),
                null);
    }

    public static PhaseResonanceMinerMenu server(
            final int containerId, final Inventory inventory, final PhaseResonanceMinerBlockEntity miner) {
        return new PhaseResonanceMinerMenu(
                containerId, inventory, miner.getBlockPos(), miner.toolSlot(), miner.buffer(), live(miner), miner);
    }

    private PhaseResonanceMinerMenu(
            final int containerId,
            final Inventory inventory,
            final BlockPos pos,
            final Container tool,
            final Container buffer,
            final ContainerData data,
            final @Nullable PhaseResonanceMinerBlockEntity miner) {
        super(OukaMenus.PHASE_RESONANCE_MINER, containerId);
        // Rejects containers smaller than the slot layout needs, before any slot refers to them.
        checkContainerSize(tool, 1);
        checkContainerSize(buffer, PhaseResonanceMinerTuning.BUFFER_SLOTS);
        // The buffer slots are built on the window, not on the buffer, so the window must exist
        // before they are added.
        this.window = new BufferWindow(buffer);
        checkContainerDataCount(data, DATA_COUNT);
        // Stored as an immutable copy, so a mutable position passed in cannot shift later.
        this.pos = pos.immutable();
        this.data = data;
        this.miner = miner;
        // The tool slot accepts only stacks that isTool approves, and only one item at a time.
        this.addSlot(new Slot(tool, 0, TOOL_X, TOOL_Y) {
            @Override
            public boolean mayPlace(final ItemStack stack) {
                return PhaseResonanceMinerBlockEntity.isTool(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // Each visible slot uses a window index from 0 to 26, laid out on an 18-pixel
                // grid. Placing is refused, so players can only take items out of the buffer.
                this.addSlot(new Slot(this.window, row * 9 + column, BUFFER_X + column * 18, BUFFER_Y + row * 18) {
                    @Override
                    public boolean mayPlace(final ItemStack stack) {
                        return false;
                    }
                });
            }
        }
        this.addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        // Registers the eight values so vanilla sends them from the server's ContainerData into
        // the client's SimpleContainerData.
        this.addDataSlots(data);
    }

    /**
     * Computes every value from the miner at the moment it is read, so nothing cached goes stale.
     * set does nothing because these values come only from the miner.
     */
    private static ContainerData live(final PhaseResonanceMinerBlockEntity miner) {
        return new ContainerData() {
            @Override
            public int get(final int index) {
                final var area = miner.area();
                return switch (index) {
                    case DATA_STATE -> miner.state().ordinal();
                    case DATA_STAGE -> miner.crackStage();
                    // The 1000L multiplier widens the product to long before the division; for
                    // example, 3000 stored of 12000 capacity gives 250. A capacity of zero or less
                    // reports 0 instead of dividing by it.
                    case DATA_ENERGY_PERMILLE ->
                        miner.capacity() <= 0
                                ? 0
                                : (int) (miner.stored() * 1000L / miner.capacity());
                    case DATA_RADIUS -> area.radius();
                    case DATA_DEPTH -> area.depth();
                    case DATA_PREVIEW -> area.preview() ? 1 : 0;
                    case DATA_SILK_TOUCH -> area.silkTouch() ? 1 : 0;
                    // A negative reading is reported as 0.
                    case DATA_MEASURED -> Math.max(0, miner.measuredPerMinute());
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

    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        // Button 1 scrolls down one row and button 2 scrolls up one row; any other id is ignored.
        if (id != 1 && id != 2) {
            return false;
        }
        // Example: at row 3, button 1 asks for row 4, which clamps to 3; that equals the current
        // row, so the click is refused below.
        final int next = Math.clamp(this.bufferRow + (id == 1 ? 1 : -1), 0, BUFFER_ROWS - VISIBLE_ROWS);
        if (next == this.bufferRow) {
            return false;
        }
        this.bufferRow = next;
        // The window gets the same row, so the fixed 27 slots now show buffer rows next to next +
        // 2.
        this.window.setRow(next);
        return true;
    }

    public int bufferRow() {
        return this.bufferRow;
    }

    public int measuredPerMinute() {
        return this.data.get(DATA_MEASURED);
    }

    public BlockPos pos() {
        return this.pos;
    }

    public MinerState state() {
        // Turns the synced ordinal back into a MinerState through byId.
        return MinerState.byId(this.data.get(DATA_STATE));
    }

    public int crackStage() {
        return this.data.get(DATA_STAGE);
    }

    public int energyPermille() {
        return this.data.get(DATA_ENERGY_PERMILLE);
    }

    public int radius() {
        return this.data.get(DATA_RADIUS);
    }

    public int depth() {
        return this.data.get(DATA_DEPTH);
    }

    public boolean preview() {
        return this.data.get(DATA_PREVIEW) != 0;
    }

    public boolean silkTouch() {
        return this.data.get(DATA_SILK_TOUCH) != 0;
    }

    @Override
    public boolean stillValid(final Player player) {
        // The client-side menu has no miner and never closes on its own. On the server,
        // stillValidBlockEntity checks that the block entity is still in the level and that the
        // player is within reach of it.
        return this.miner == null || Container.stillValidBlockEntity(this.miner, player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        final ItemStack stack = slot.getItem();
        final ItemStack moved = stack.copy();
        // Items from the tool or buffer slots go to the player's inventory, filled from the hotbar
        // end first because the reverse flag is true.
        if (index < INVENTORY_START) {
            if (!this.moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (PhaseResonanceMinerBlockEntity.isTool(stack) && !this.slots.get(TOOL_SLOT).hasItem()) {
            if (!this.moveItemStackTo(stack, TOOL_SLOT, TOOL_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            if (!this.moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack leaves the source slot empty; a partly moved one only marks the slot
        // changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved tells the caller to stop repeating the shift-click.
        if (stack.getCount() == moved.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return moved;
    }
}
