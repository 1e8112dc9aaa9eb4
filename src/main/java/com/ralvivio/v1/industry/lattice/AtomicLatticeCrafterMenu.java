/*
 * Builds the screen state of an atomic lattice crafter by binding its pattern, input and output
 * containers to slots in fixed index ranges, plus a seven-value data channel. On the server,
 * `server` passes the block entity's own containers and a `live` data view that reads the crafter
 * on each sync. The client constructor creates empty containers and data that the sync then fills.
 * Pattern cells change only through `clicked` → `setGhost`, which checks `LatticeConfig.mayEdit`
 * before writing through the crafter. The result preview is recomputed after each edit and before
 * each `broadcastChanges`.
 */
package com.ralvivio.v1.industry.lattice;

import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.industry.crafter.CrafterPattern;
import com.ralvivio.v1.industry.crafter.CrafterState;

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

/**
 * Menu of the atomic lattice crafter: nine phantom pattern cells, a result slot that only previews the
 * recipe, and the machine's input and output buffers shown five to a row. Only the first two rows of each
 * buffer are on screen; the other slots sit at {@link #HIDDEN_Y}.
 */
public class AtomicLatticeCrafterMenu extends AbstractContainerMenu {

    /**
     * Slot indices follow the order the constructor adds slots: 9 pattern cells, 1 result, 36
     * input (10–45), 27 output (46–72), then 36 player slots (73–108); the buffer ranges must stay
     * equal to `INPUT_SLOTS` and `OUTPUT_SLOTS`.
     */
    public static final int PATTERN_START = 0;
    public static final int PATTERN_END = 9; // exclusive — phantom
    public static final int RESULT_SLOT = 9;
    public static final int INPUT_START = 10;
    public static final int INPUT_END = 46; // exclusive
    public static final int OUTPUT_START = 46;
    public static final int OUTPUT_END = 73; // exclusive
    public static final int INVENTORY_START = 73;
    public static final int HOTBAR_END = 109; // exclusive

    /**
     * Pixel position of the top-left cell of each grid; neighbouring cells are 18 px apart.
     */
    public static final int PATTERN_X = 110, PATTERN_Y = 20;
    public static final int RESULT_X = 172, RESULT_Y = 38;
    public static final int INPUT_X = 8, INPUT_Y = 92;
    public static final int OUTPUT_X = 102, OUTPUT_Y = 92;
    public static final int INVENTORY_X = 19, INVENTORY_Y = 144;

    /** A window row is this many cells wide. */
    public static final int WINDOW_COLUMNS = 5;
    /** Rows a window shows at once; ten cells in all. */
    public static final int WINDOW_ROWS = 2;

    /** Y of the slots outside the window, far below the panel. */
    static final int HIDDEN_Y = -1_000;

    /**
     * Indices into the synced data; the crafted total is a long split across the two slots
     * `DATA_CRAFTED_LOW` and `DATA_CRAFTED_HIGH`.
     */
    public static final int DATA_STATE = 0;
    public static final int DATA_ENERGY_PERMILLE = 1;
    public static final int DATA_OVERCLOCK = 2;
    public static final int DATA_BOOST = 3;
    public static final int DATA_RATE = 4;
    public static final int DATA_CRAFTED_LOW = 5;
    public static final int DATA_CRAFTED_HIGH = 6;
    public static final int DATA_COUNT = 7;

    private final BlockPos pos;
    private final Container pattern;
    private final Container input;
    private final Container output;
    /**
     * Owned by the menu rather than the crafter, so the preview item is never part of the
     * machine's storage.
     */
    private final SimpleContainer result = new SimpleContainer(1);
    private final ContainerData data;
    /**
     * Null on the client, which turns off preview refreshes, pattern edits and the distance check
     * in `stillValid`.
     */
    @Nullable
    private final AtomicLatticeCrafterBlockEntity crafter;

    public AtomicLatticeCrafterMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, pos, new SimpleContainer(AtomicLatticeCrafterTuning.PATTERN_CELLS),
                new SimpleContainer(AtomicLatticeCrafterTuning.INPUT_SLOTS),
                new SimpleContainer(AtomicLatticeCrafterTuning.OUTPUT_SLOTS), new SimpleContainerData(DATA_COUNT),
                null);
    }

    public static AtomicLatticeCrafterMenu server(int containerId, Inventory inventory,
            AtomicLatticeCrafterBlockEntity crafter) {
        return new AtomicLatticeCrafterMenu(containerId, inventory, crafter.getBlockPos(), crafter.pattern(),
                crafter.input(), crafter.output(), live(crafter), crafter);
    }

    private AtomicLatticeCrafterMenu(int containerId, Inventory inventory, BlockPos pos, Container pattern,
            Container input, Container output, ContainerData data,
            @Nullable AtomicLatticeCrafterBlockEntity crafter) {
        super(OukaMenus.ATOMIC_LATTICE_CRAFTER, containerId);
        // Rejects a data source with fewer than `DATA_COUNT` values, so the getters below cannot
        // read past its end.
        checkContainerDataCount(data, DATA_COUNT);

        this.pos = pos.immutable();
        this.pattern = pattern;
        this.input = input;
        this.output = output;
        this.data = data;
        this.crafter = crafter;

        // Cell index is row * 3 + column, e.g. row 1, column 2 → cell 5 at (146, 38); placing and
        // taking are both refused, so only `clicked` can change a cell.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                addSlot(new Slot(pattern, row * 3 + column, PATTERN_X + column * 18,
                        PATTERN_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }

                    @Override
                    public int getMaxStackSize() {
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

        for (int i = 0; i < AtomicLatticeCrafterTuning.INPUT_SLOTS; i++) {
            // Slot i sits at row i / 5, column i % 5, e.g. i = 7 → row 1, column 2 → (44, 110);
            // from i = 10 on the row is 2 or more and the slot goes to `HIDDEN_Y`, yet it still
            // syncs and takes shift-clicks.
            int row = i / WINDOW_COLUMNS;
            int column = i % WINDOW_COLUMNS;
            addSlot(new Slot(input, i, INPUT_X + column * 18, row < WINDOW_ROWS ? INPUT_Y + row * 18 : HIDDEN_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Only what the pattern needs and the buffer still has room for.
                    return CrafterPattern.room(AtomicLatticeCrafterMenu.this.pattern,
                            AtomicLatticeCrafterMenu.this.input, stack,
                            AtomicLatticeCrafterTuning.INPUT_SLOTS) > 0L;
                }

                @Override
                public int getMaxStackSize(ItemStack stack) {
                    // The cap is what this slot already holds of the same item plus the pattern's
                    // remaining room, bounded by the item's own stack size, e.g. 10 held + 5 room
                    // → 15.
                    ItemStack here = getItem();
                    long room = CrafterPattern.room(AtomicLatticeCrafterMenu.this.pattern,
                            AtomicLatticeCrafterMenu.this.input, stack, AtomicLatticeCrafterTuning.INPUT_SLOTS);
                    long own = !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)
                            ? here.getCount()
                            : 0L;
                    return (int) Math.min(stack.getMaxStackSize(), own + room);
                }
            });
        }

        for (int i = 0; i < AtomicLatticeCrafterTuning.OUTPUT_SLOTS; i++) {
            int row = i / WINDOW_COLUMNS;
            int column = i % WINDOW_COLUMNS;
            // Same five-wide layout as the input; nothing may be placed here, so players can only
            // take results out.
            addSlot(new Slot(output, i, OUTPUT_X + column * 18, row < WINDOW_ROWS ? OUTPUT_Y + row * 18 : HIDDEN_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        // On the server these values are read from `live` whenever the menu syncs; on the client
        // they are written into the plain data created by the client constructor.
        addDataSlots(data);
    }

    private static ContainerData live(AtomicLatticeCrafterBlockEntity crafter) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Without a level the time is 0, which is then passed on to `craftsPerMinute`.
                long now = crafter.getLevel() == null ? 0L : crafter.getLevel().getGameTime();
                long crafted = crafter.crafted();
                return switch (index) {
                    case DATA_STATE -> crafter.state().ordinal();
                    // Fill in thousandths, e.g. 300 000 stored of 600 000 → 500; a non-positive
                    // capacity reads as 0 instead of dividing by zero.
                    case DATA_ENERGY_PERMILLE -> crafter.capacity() <= 0L
                            ? 0
                            : (int) (crafter.stored() * 1_000L / crafter.capacity());
                    case DATA_OVERCLOCK -> crafter.overclock().quarters();
                    case DATA_BOOST -> crafter.overclock().boostQuarters();
                    case DATA_RATE -> crafter.craftsPerMinute(now);
                    // The low 32 bits and the upper bits travel separately, e.g. 5 000 000 000 →
                    // low 705 032 704, high 1.
                    case DATA_CRAFTED_LOW -> (int) crafted;
                    case DATA_CRAFTED_HIGH -> (int) (crafted >>> 32);
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Read-only: the values come from the crafter.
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

    public CrafterState state() {
        return CrafterState.byId(data.get(DATA_STATE));
    }

    /** Battery fill, in thousandths. */
    public int energyPermille() {
        return data.get(DATA_ENERGY_PERMILLE);
    }

    public int overclockQuarters() {
        return data.get(DATA_OVERCLOCK);
    }

    public int boostQuarters() {
        return data.get(DATA_BOOST);
    }

    /** Crafts in the last minute. */
    public int craftsPerMinute() {
        return data.get(DATA_RATE);
    }

    public long crafted() {
        // The low half is masked to 32 bits so that a negative int does not sign-extend over the
        // high half.
        return (data.get(DATA_CRAFTED_LOW) & 0xFFFFFFFFL) | ((long) data.get(DATA_CRAFTED_HIGH) << 32);
    }

    /**
     * Refreshes the result preview before each sync, so it follows changes to the pattern and the buffers.
     */
    @Override
    public void broadcastChanges() {
        refreshResult();
        super.broadcastChanges();
    }

    private void refreshResult() {
        // Only the server with a crafter computes the preview; the client receives it through the
        // result slot's sync.
        if (crafter == null || !(crafter.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ItemStack preview = crafter.resultPreview(level);
        // `ItemStack.matches` compares item, count and components, so an unchanged preview is not
        // rewritten on each sync.
        if (!ItemStack.matches(result.getItem(0), preview)) {
            result.setItem(0, preview);
        }
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // On a pattern cell, only a plain pickup click acts: it sets the cell from the carried
        // stack, empty included, and does not consume that stack; every other kind of click is
        // dropped.
        if (slotId >= PATTERN_START && slotId < PATTERN_END) {
            if (input == ContainerInput.PICKUP) {
                setGhost(player, slotId - PATTERN_START, getCarried());
            }
            return;
        }
        // The result slot is only a preview; clicks on it do nothing.
        if (slotId == RESULT_SLOT) {
            return;
        }
        super.clicked(slotId, button, input, player);
    }

    /**
     * Sets a pattern cell from the carried stack, on the server and only for a player allowed to edit the
     * crafter.
     */
    private void setGhost(Player player, int cell, ItemStack from) {
        // On the client the player is not a `ServerPlayer`, so the edit happens on the server
        // alone and reaches the screen through the sync.
        if (crafter == null
                || !(player instanceof ServerPlayer serverPlayer)
                || !LatticeConfig.mayEdit(serverPlayer, pos)) {
            return;
        }
        crafter.setPatternCell(cell, from);
        refreshResult();
    }

    /**
     * Shift-click: from the input or output buffer into the player's inventory, from the player's inventory
     * into the input buffer.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Indices 0–9 are the pattern cells and the result preview.
        if (index >= PATTERN_START && index < INPUT_START) {
            return ItemStack.EMPTY; // pattern cells and the result preview hold no real items
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved;
        // Both buffers empty into the player's 36 slots, and `true` fills them from the end.
        if (index >= OUTPUT_START && index < INVENTORY_START || index >= INPUT_START && index < OUTPUT_START) {
            moved = moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true);
        } else {
            // From the player: into the input, and only while the pattern wants this kind of item.
            moved = moveItemStackTo(stack, INPUT_START, INPUT_END, false);
        }
        // Returning an empty stack ends the shift-click loop when nothing could move.
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always keeps the menu open; the server closes it once the block entity is
        // gone or the player is out of range.
        return crafter == null || Container.stillValidBlockEntity(crafter, player);
    }
}
