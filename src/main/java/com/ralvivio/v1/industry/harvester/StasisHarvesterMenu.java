/*
 * Builds the stasis harvester's container screen with 54 loot slots, one capsule slot and the
 * player's inventory, and ten synced status ints. On the server the slots wrap the block entity's
 * own containers and the status values are read live from the entity; on the client the slots and
 * values are plain mirrors filled by sync. The 64-bit XP and kill counters are split into two
 * 15-bit halves by low and high and joined again by join in the getters. Button clicks and
 * shift-clicks only act on the server, where grinder is set.
 */
package com.ralvivio.v1.industry.harvester;

import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.industry.grinder.GrinderState;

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
 * The harvester's panel: the loot buffer, the capsule slot, the synced status
 * values, and the field-width and XP buttons.
 */
public class StasisHarvesterMenu extends AbstractContainerMenu {
    public static final int BUFFER_START = 0;
    public static final int BUFFER_END = 54;
    /**
     * The slot index constants rely on the order the constructor adds slots: buffer 0–53, capsule
     * 54, main inventory 55–81, hotbar 82–90, so HOTBAR_END is the exclusive bound 91.
     */
    public static final int CAPSULE_SLOT = BUFFER_END;
    public static final int INVENTORY_START = CAPSULE_SLOT + 1;
    public static final int HOTBAR_START = INVENTORY_START + 27;
    public static final int HOTBAR_END = HOTBAR_START + 9;
    public static final int BUFFER_X = 12;
    public static final int BUFFER_Y = 30;
    public static final int CAPSULE_X = 300;
    public static final int CAPSULE_Y = 158;
    public static final int INVENTORY_X = 12;
    public static final int INVENTORY_Y = 150;
    public static final int IMAGE_WIDTH = 392;
    public static final int IMAGE_HEIGHT = 230;
    public static final int BUTTON_WIDTH = 100;
    public static final int BUTTON_COLLECT_XP = 1;
    public static final int DATA_STATE = 0;
    public static final int DATA_HELD = 1;
    public static final int DATA_XP_LOW = 2;
    public static final int DATA_XP_HIGH = 3;
    public static final int DATA_KILLS_LOW = 4;
    public static final int DATA_KILLS_HIGH = 5;
    public static final int DATA_ENERGY_PERMILLE = 6;
    public static final int DATA_OVERCLOCK = 7;
    public static final int DATA_RATE = 8;
    public static final int DATA_WIDTH = 9;
    public static final int DATA_COUNT = 10;

    /** The XP/kill counters use two 15-bit halves so they survive the int wire. */
    static final int BITS = 15;
    /**
     * Each half then stays within 0..32767; for example 100000 splits into low 1696 and high 3,
     * and join gives back 3 × 32768 + 1696 = 100000.
     */
    static final int MASK = (1 << BITS) - 1;

    private final BlockPos pos;
    private final ContainerData data;
    private final @Nullable StasisHarvesterBlockEntity grinder;

    /** Client side: a plain buffer mirror. */
    public StasisHarvesterMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The client-side capsule mirror repeats the server slot's one-item, capsule-only rules,
        // so client-side predicted clicks match what the server accepts.
        this(containerId, inventory, pos, new SimpleContainer(54),
            capsuleCopy(), new SimpleContainerData(DATA_COUNT), null);
    }

    /** Server side: the buffer is the entity's own inventory, so a shift-click is a real drain. */
    public static StasisHarvesterMenu server(int containerId, Inventory inventory, StasisHarvesterBlockEntity grinder) {
        return new StasisHarvesterMenu(containerId, inventory, grinder.getBlockPos(), grinder.buffer(),
            grinder.capsuleSlot(), live(grinder), grinder);
    }

    private static SimpleContainer capsuleCopy() {
        return new SimpleContainer(1) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                return StasisHarvesterBlockEntity.isCapsule(stack);
            }
        };
    }

    private StasisHarvesterMenu(int containerId, Inventory inventory, BlockPos pos, Container buffer, Container capsule,
                                ContainerData data, @Nullable StasisHarvesterBlockEntity grinder) {
        super(OukaMenus.STASIS_HARVESTER, containerId);
        // These checks throw if a container or data set is smaller than the slot and index layout
        // below expects.
        checkContainerSize(buffer, 54);
        checkContainerSize(capsule, 1);
        checkContainerDataCount(data, DATA_COUNT);
        // Stored as an immutable copy so a mutable position passed in cannot change later.
        this.pos = pos.immutable();
        this.data = data;
        this.grinder = grinder;
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                // Slot index is row × 9 + column on an 18-pixel grid; row 2, column 4 is index 22
                // at (84, 66).
                addSlot(new Slot(buffer, row * 9 + column,
                    BUFFER_X + column * 18, BUFFER_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false; // loot is never placed by hand
                    }
                });
            }
        }
        // Added straight after the 54 buffer slots so it lands at CAPSULE_SLOT.
        addSlot(new Slot(capsule, 0, CAPSULE_X, CAPSULE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return StasisHarvesterBlockEntity.isCapsule(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        // Adds the 27 main slots and then the 9 hotbar slots, matching INVENTORY_START and
        // HOTBAR_START.
        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        addDataSlots(data);
    }

    private static ContainerData live(StasisHarvesterBlockEntity grinder) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_STATE -> grinder.state().ordinal();
                    // Capped at MASK so the count, like the split counters, never exceeds 32767.
                    case DATA_HELD -> Math.min(grinder.heldCount(), MASK);
                    case DATA_XP_LOW -> low(grinder.storedXp());
                    case DATA_XP_HIGH -> high(grinder.storedXp());
                    case DATA_KILLS_LOW -> low(grinder.kills());
                    case DATA_KILLS_HIGH -> high(grinder.kills());
                    // Stored energy as thousandths of capacity, 2500 of 10000 gives 250; a
                    // capacity of zero or less reports 0 instead of dividing by zero.
                    case DATA_ENERGY_PERMILLE -> grinder.capacity() <= 0L
                        ? 0 : (int) (grinder.stored() * 1000L / grinder.capacity());
                    case DATA_OVERCLOCK -> grinder.overclock().quarters();
                    case DATA_RATE -> grinder.killsPerMinute(
                        grinder.getLevel() == null ? 0L : grinder.getLevel().getGameTime());
                    case DATA_WIDTH -> grinder.fieldWidth();
                    default -> 0;
                };
            }

            // Writes are ignored: every get reads the entity fresh, so there is nothing to store.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    static int low(long value) {
        // The value is first clamped to 0..2^30−1, the most two 15-bit halves can carry, so
        // negative or larger counters saturate rather than wrap.
        return (int) (Math.clamp(value, 0L, (1 << (2 * BITS)) - 1L) & MASK);
    }

    static int high(long value) {
        return (int) (Math.clamp(value, 0L, (1 << (2 * BITS)) - 1L) >> BITS);
    }

    static long join(int low, int high) {
        // Each half is masked again before shifting, so an out-of-range synced value cannot spill
        // into the other half.
        return ((long) (high & MASK) << BITS) | (low & MASK);
    }

    public BlockPos pos() {
        return pos;
    }

    public GrinderState state() {
        return GrinderState.byId(data.get(DATA_STATE));
    }

    public int held() {
        return data.get(DATA_HELD);
    }

    public long storedXp() {
        return join(data.get(DATA_XP_LOW), data.get(DATA_XP_HIGH));
    }

    public long kills() {
        return join(data.get(DATA_KILLS_LOW), data.get(DATA_KILLS_HIGH));
    }

    public int killsPerMinute() {
        return data.get(DATA_RATE);
    }

    public int fieldWidth() {
        return data.get(DATA_WIDTH);
    }

    public int energyPermille() {
        return data.get(DATA_ENERGY_PERMILLE);
    }

    public int overclockQuarters() {
        return data.get(DATA_OVERCLOCK);
    }

    /** Button ids: {@code id - 100} is a field width to set; 1 banks the stored XP into the player. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client there is no entity, so every button is refused here and only the server
        // copy acts.
        if (grinder == null) {
            return false;
        }
        // Ids 100 to 109 map to widths 0 to 9; whatever limits apply to that width are left to
        // setFieldWidth.
        if (id >= 100 && id <= 109) {
            grinder.setFieldWidth(id - 100);
            return true;
        }
        if (id == BUTTON_COLLECT_XP) {
            long points = grinder.takeStoredXp();
            if (points > 0L) {
                // Points beyond Integer.MAX_VALUE are cut off when cast, so a larger bank is not
                // fully paid out in one click.
                player.giveExperiencePoints((int) Math.min(points, Integer.MAX_VALUE));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client mirror always stays open; the server closes the menu once the player is no
        // longer valid for the block entity.
        return grinder == null || Container.stillValidBlockEntity(grinder, player);
    }

    /** Shift-click flow: buffer and capsule out → player inventory; inventory in → capsule slot or the other inventory section. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (index < INVENTORY_START) {
            // The reverse fill puts loot into the hotbar before the main inventory.
            if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (StasisHarvesterBlockEntity.isCapsule(stack)) {
            if (!moveItemStackTo(stack, CAPSULE_SLOT, CAPSULE_SLOT + 1, false)) {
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
        // Returning EMPTY when nothing moved tells the caller that no progress was made, so a
        // repeated shift-click stops instead of looping.
        if (stack.getCount() == moved.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return moved;
    }
}
