/*
 * Builds the assembly-line container menu for both sides. The client constructor fills throwaway
 * containers and works out the selection index and state once from the open payload. The server
 * factory instead wires in the machine's display container, its buffer and a live data view. Both
 * paths go through the private constructor, which adds five view-only display slots, 18 buffer
 * slots and 36 player slots in a fixed order that quickMoveStack and craftableNow rely on. Only
 * the selection index and the state sync afterwards, as two data slots, and the client looks the
 * index up in the entry list it received.
 */
package com.ralvivio.v1.industry.assembly;

import com.ralvivio.v1.common.registry.OukaMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The picker ↔ server contract for the assembly line.
 *
 * <p>Vanilla's {@link SimpleContainerData} only moves {@code short} values,
 * but an item id is a string, so the full table ships ONCE when the screen
 * opens ({@link OpenData} via the open-menu buffer) and after that only the
 * selected index and the machine state sync. The client resolves an
 * index back to an id; an unresolvable index is the "missing recipe" case.
 *
 * <p>Slots: {@code [0-3]} display input (read-only), {@code [4]} display
 * output (read-only), {@code [5..22]} the 2×9 buffer, then the standard
 * player grid.
 */
public class AssemblyMenu extends AbstractContainerMenu {

    /* Cap on the entries decoded from the open payload. */
    public static final int MAX_ENTRIES = 512;

    /**
     * The four input views sit 18 apart at x 8, 26, 44 and 62, and the output view sits at x 98,
     * all on row y 142.
     */
    public static final int INTAKE_X = 8;
    public static final int SLOT_Y = 142;
    public static final int OUTPUT_X = 98;

    /**
     * Positions inside the two-value ContainerData. DATA_COUNT must match both the client
     * SimpleContainerData and the count reported by the live view.
     */
    public static final int DATA_SELECTED = 0;
    public static final int DATA_STATE = 1;
    public static final int DATA_COUNT = 2;

    /**
     * Negative sentinels that indexOf returns: -1 for an empty selection id and -2 for an id that
     * no entry carries.
     */
    public static final int SELECTED_NONE = -1;
    public static final int SELECTED_MISSING = -2;

    private static final int SLOTS = 5;
    public static final int BUFFER_X = 8;
    public static final int BUFFER_Y = 200;
    public static final int BUFFER_COLUMNS = 9;
    public static final int BUFFER_FIRST_SLOT = SLOTS;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 34;
    public static final int INVENTORY_SLOTS = 36;
    /**
     * Works out to 5 + 18 = 23, so the player slots take menu indices 23 through 58.
     */
    public static final int INVENTORY_FIRST_SLOT =
        BUFFER_FIRST_SLOT + BUFFER_COLUMNS * 2;

    /** One available recipe as the picker paints it. */
    public record Entry(String id, AssemblyRecipe recipe) {
        /**
         * The id is written as UTF-8, limited to 256 characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC =
            StreamCodec.composite(
                ByteBufCodecs.stringUtf8(256),
                Entry::id,
                AssemblyRecipe.STREAM_CODEC,
                Entry::recipe,
                Entry::new);
    }

    /** Everything that crosses the wire ONCE. */
    public record OpenData(BlockPos pos, List<Entry> entries, String selected) {
        /**
         * The decoded entry list is capped at MAX_ENTRIES, and the selected id uses the same
         * 256-character string limit as Entry ids.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenData> STREAM_CODEC =
            StreamCodec.composite(
                BlockPos.STREAM_CODEC,
                OpenData::pos,
                Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)),
                OpenData::entries,
                ByteBufCodecs.stringUtf8(256),
                OpenData::selected,
                OpenData::new);
    }

    /** The client menu — backed by throwaway client containers. */
    public AssemblyMenu(int containerId, Inventory inventory, OpenData data) {
        // Passing a null line makes stillValid always true here and makes inventoryActive depend
        // only on materialsShown. The generation of 0 is then never compared.
        this(
            containerId, inventory, data,
            new SimpleContainer(SLOTS),
            new SimpleContainer(BUFFER_COLUMNS * 2),
            opened(data),
            null, 0);
    }

    /**
     * Produces a one-off snapshot. Later values arrive only through the data slots registered in
     * the constructor.
     */
    private static net.minecraft.world.inventory.ContainerData opened(OpenData data) {
        SimpleContainerData values = new SimpleContainerData(DATA_COUNT);
        int selected = indexOf(data.selected(), data.entries());
        values.set(DATA_SELECTED, selected);
        // For example, an empty id gives -1 and NO_SELECTION, an unknown id gives -2 and
        // MISSING_RECIPE, and a found id at index 3 gives 3 and IDLE.
        values.set(DATA_STATE, (selected == SELECTED_NONE
            ? AssemblyStatus.NO_SELECTION
            : selected == SELECTED_MISSING
                ? AssemblyStatus.MISSING_RECIPE
                : AssemblyStatus.IDLE).ordinal());
        return values;
    }

    /** The server menu — buffer and live data come from the machine. */
    public static AssemblyMenu server(
        int containerId, Inventory inventory, AssemblyLineBlockEntity assemblyLine, OpenData data
    ) {
        // The recipe generation is read at open time so that stillValid can later tell whether the
        // recipes have changed since then.
        return new AssemblyMenu(
            containerId, inventory, data,
            assemblyLine.display(),
            assemblyLine.buffer(),
            live(assemblyLine, data.entries()),
            assemblyLine, AssemblyRecipes.generation());
    }

    private final BlockPos pos;
    private final List<Entry> entries;
    private final String openedSelection;
    private final net.minecraft.world.inventory.ContainerData values;
    private final @Nullable AssemblyLineBlockEntity line;
    private final int generation;
    private boolean materialsShown;

    private AssemblyMenu(
        int containerId,
        Inventory inventory,
        OpenData data,
        Container shown,
        Container buffer,
        net.minecraft.world.inventory.ContainerData data2,
        @Nullable AssemblyLineBlockEntity assemblyLine,
        int gen
    ) {
        super(OukaMenus.PRECISION_ASSEMBLY_LINE, containerId);
        checkContainerSize(shown, SLOTS);
        checkContainerDataCount(data2, DATA_COUNT);
        // Keeps an immutable copy of the position, so the menu's pos cannot shift after
        // construction.
        this.pos = data.pos().immutable();
        this.entries = data.entries();
        this.openedSelection = data.selected();
        this.values = data2;
        this.line = assemblyLine;
        this.generation = gen;

        // Adding order fixes the menu indices: 0 to 3 are the input views and 4 is the output
        // view.
        for (int i = 0; i < 4; i++) {
            addSlot(view(shown, i, INTAKE_X + i * 18));
        }
        addSlot(view(shown, 4, OUTPUT_X));

        // Buffer slot i goes in column i % 9 and row i / 9. For example, i = 10 lands at x 26, y
        // 218. Placement checks defer to the buffer container's own canPlaceItem for that index.
        for (int i = 0; i < BUFFER_COLUMNS * 2; i++) {
            int slotIndex = i;
            addSlot(new Slot(
                buffer,
                slotIndex,
                BUFFER_X + (i % BUFFER_COLUMNS) * 18,
                BUFFER_Y + (i / BUFFER_COLUMNS) * 18
            ) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return buffer.canPlaceItem(slotIndex, stack);
                }
            });
        }
        // Inventory indices 9 to 35 become rows at y 34, 52 and 70, taking menu slots 23 to 49.
        // The hotbar (inventory 0 to 8) follows at y 92 as menu slots 50 to 58.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < BUFFER_COLUMNS; column++) {
                int index = column + row * BUFFER_COLUMNS + 9;
                addSlot(inventorySlot(
                    inventory,
                    index,
                    INVENTORY_X + column * 18,
                    INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(inventorySlot(inventory, column, INVENTORY_X + column * 18, 92));
        }
        // Registers both values so the server pushes changes to the client's SimpleContainerData.
        addDataSlots(data2);
    }

    private Slot inventorySlot(Inventory inventory, int index, int x, int y) {
        return new Slot(inventory, index, x, y) {
            @Override
            public boolean isActive() {
                // Read on every check, so toggling materialsShown shows or hides the player grid
                // at once.
                return inventoryActive();
            }
        };
    }

    /**
     * Always true on the server menu because line is non-null there.
     */
    public boolean inventoryActive() {
        return materialsShown || line != null;
    }

    public void setMaterialsShown(boolean value) {
        this.materialsShown = value;
    }

    public boolean materialsShown() {
        return materialsShown;
    }

    /** Display slots render only; nothing can be placed or taken. */
    private static Slot view(Container shown, int index, int x) {
        return new Slot(shown, index, x, SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return false;
            }
        };
    }

    /** Server-side live data: selection index + state off the machine. */
    private static net.minecraft.world.inventory.ContainerData live(
        AssemblyLineBlockEntity assemblyLine, List<Entry> entries
    ) {
        // Each get recomputes from the machine, so the synced values track it without any stored
        // copy. set ignores writes for the same reason.
        return new net.minecraft.world.inventory.ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_SELECTED -> indexOf(assemblyLine.selected(), entries);
                    // Casts to ServerLevel, so this view is built only by the server factory.
                    case DATA_STATE -> assemblyLine.state((ServerLevel) assemblyLine.getLevel()).ordinal();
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

    /**
     * Linear search in which the first match wins if ids repeat. The empty check runs first, so an
     * empty id never matches an entry.
     */
    private static int indexOf(String selected, List<Entry> entries) {
        if (selected.isEmpty()) {
            return SELECTED_NONE;
        }
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id().equals(selected)) {
                return i;
            }
        }
        return SELECTED_MISSING;
    }

    public BlockPos pos() {
        return pos;
    }

    public List<Entry> entries() {
        return entries;
    }

    /** Current selection index. */
    public int selectedIndex() {
        // On the client this is the server-synced index, which can differ from the index worked
        // out at open.
        return values.get(DATA_SELECTED);
    }

    /** The selection id the menu was opened with. */
    public String selectedId() {
        // Set once in the constructor and never updated, even if the synced index changes.
        return openedSelection;
    }

    /** The machine state as last synced. */
    public AssemblyStatus status() {
        // Turns the synced ordinal back into a status through byId.
        return AssemblyStatus.byId(values.get(DATA_STATE));
    }

    @Override
    public boolean stillValid(Player player) {
        // A server menu closes once the player fails the block-entity distance check or the recipe
        // generation has moved on since open.
        return line == null
            || Container.stillValidBlockEntity(line, player) && AssemblyRecipes.generation() == generation;
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        // Rejects indices outside the slot list before any slot lookup.
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot source = slots.get(index);
        if (!source.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = source.getItem();
        ItemStack original = stack.copy();
        // A player slot (23 to 58) moves into the buffer (5 to 22, end exclusive). Slot 5's
        // mayPlace acts as a gate for the whole move, so a stack it refuses is not tried in the
        // other buffer slots.
        if (index >= INVENTORY_FIRST_SLOT
                && index < INVENTORY_FIRST_SLOT + INVENTORY_SLOTS) {
            if (!slots.get(BUFFER_FIRST_SLOT).mayPlace(stack)
                || !moveItemStackTo(
                    stack,
                    BUFFER_FIRST_SLOT,
                    INVENTORY_FIRST_SLOT,
                    false)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= BUFFER_FIRST_SLOT
                && index < INVENTORY_FIRST_SLOT) {
            // Buffer to player grid, filling from the end of the range (true), so the hotbar is
            // tried first.
            if (!moveItemStackTo(
                stack,
                INVENTORY_FIRST_SLOT,
                INVENTORY_FIRST_SLOT + INVENTORY_SLOTS,
                true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // The display slots 0 to 4 never take part in shift-clicks.
            return ItemStack.EMPTY;
        }
        // After a full move the source is cleared through setByPlayer. After a partial move the
        // source is only marked changed.
        if (stack.isEmpty()) {
            source.setByPlayer(ItemStack.EMPTY);
        } else {
            source.setChanged();
        }
        // Returning EMPTY when no items moved tells the caller to stop repeating the move.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        source.onTake(player, stack);
        return original;
    }

    /**
     * Whether the entry's recipe can take its inputs from the current
     * buffer contents.
     */
    public boolean craftableNow(int index) {
        // Also covers the negative sentinels, since -1 and -2 fall below zero.
        if (index < 0 || index >= entries.size()) {
            return false;
        }
        // Copies the 18 buffer stacks out of the menu slots, so on the client the check uses the
        // synced buffer contents. A non-null result from take means the inputs are available.
        List<ItemStack> buffer = new ArrayList<>(BUFFER_COLUMNS * 2);
        for (int slot = 0; slot < BUFFER_COLUMNS * 2; slot++) {
            buffer.add(slots.get(BUFFER_FIRST_SLOT + slot).getItem());
        }
        return entries.get(index).recipe().take(buffer) != null;
    }
}
