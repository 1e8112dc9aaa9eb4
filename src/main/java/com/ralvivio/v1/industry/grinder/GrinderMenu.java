/*
 * Builds the grinder's container screen in a fixed index order: 27 take-only buffer slots, one
 * capsule slot, then the 36 standard player slots. The index constants and quickMoveStack depend
 * on this order. The server instance wraps the block entity's containers and a ContainerData read
 * live from it, while the client instance uses local placeholders that menu sync fills in.
 * Counters too large for one synced short are split by low and high on the server and rejoined by
 * join in the getters the screen reads.
 */
package com.ralvivio.v1.industry.grinder;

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
 * The grinder's container:
 *
 * <ol>
 *   <li><b>The buffer</b> (top) - 27 slots the player can take from but never place into.</li>
 *   <li><b>The capsule slot</b> - one slot accepting a single capsule.</li>
 *   <li><b>Your inventory and hotbar</b> (bottom) - standard.</li>
 * </ol>
 *
 * <p>Shift-click moves grinder slots into the player inventory, capsules into the capsule slot,
 * and anything else between the main inventory and the hotbar.
 */
public class GrinderMenu extends AbstractContainerMenu {

    public static final int BUFFER_START = 0;
    public static final int BUFFER_END = 27;    // exclusive
    public static final int CAPSULE_SLOT = 27;
    /**
     * addStandardInventorySlots adds 27 main slots, then 9 hotbar slots, so they land at 28..54
     * and 55..63. These bounds must shift if any slot is added before them.
     */
    public static final int INVENTORY_START = 28;
    public static final int HOTBAR_START = 55;
    public static final int HOTBAR_END = 64;    // exclusive

    /**
     * Pixel positions of each group's top-left slot; slots in a grid are spaced 18 pixels apart.
     */
    public static final int BUFFER_X = 8;
    public static final int BUFFER_Y = 22;
    public static final int CAPSULE_X = 184;
    public static final int CAPSULE_Y = 74;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 95;

    // Indices into the synced container data.
    public static final int DATA_STATE = 0;
    /**
     * The held count is sent as a single value capped at Short.MAX_VALUE in live, not split into
     * halves.
     */
    public static final int DATA_HELD = 1;
    public static final int DATA_XP_LOW = 2;
    public static final int DATA_XP_HIGH = 3;
    public static final int DATA_KILLS_LOW = 4;
    public static final int DATA_KILLS_HIGH = 5;
    public static final int DATA_ENERGY_PERMILLE = 6;
    public static final int DATA_OVERCLOCK = 7;
    public static final int DATA_COUNT = 8;

    /**
     * 15 bits per half keep each synced value non-negative as a short. A joined counter therefore
     * tops out at 2^30 - 1 = 1073741823, and MASK is 32767.
     */
    static final int BITS = 15;
    static final int MASK = (1 << BITS) - 1;

    private final BlockPos pos;
    private final ContainerData data;
    /**
     * Null on the client, which makes stillValid accept without a distance check.
     */
    private final @Nullable KineticStasisGrinderBlockEntity grinder;

    /** Client side: placeholder containers and data, filled in by sync. */
    public GrinderMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The placeholders have the same sizes as the server containers, so slot indices match on
        // both sides.
        this(containerId, inventory, pos, new SimpleContainer(27),
                capsuleCopy(), new SimpleContainerData(DATA_COUNT), null);
    }

    public static GrinderMenu server(int containerId, Inventory inventory, KineticStasisGrinderBlockEntity grinder) {
        return new GrinderMenu(containerId, inventory, grinder.getBlockPos(),
                grinder.buffer(), grinder.capsuleSlot(), live(grinder), grinder);
    }

    /** One-slot container that mirrors the real capsule slot client-side and refuses other items. */
    private static SimpleContainer capsuleCopy() {
        return new SimpleContainer(1) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                // Mirrors the server capsule slot's rule, so the client predicts placement the
                // same way.
                return KineticStasisGrinderBlockEntity.isCapsule(stack);
            }
        };
    }

    private GrinderMenu(int containerId, Inventory inventory, BlockPos pos,
                        Container buffer, Container capsuleSlot, ContainerData data,
                        @Nullable KineticStasisGrinderBlockEntity grinder) {
        super(OukaMenus.KINETIC_STASIS_GRINDER, containerId);
        // Fails fast if a container is smaller than the slot indices added below need.
        checkContainerSize(buffer, 27);
        checkContainerSize(capsuleSlot, 1);
        checkContainerDataCount(data, DATA_COUNT);
        // Stored as an immutable copy, so a mutable position passed in cannot change later.
        this.pos = pos.immutable();
        this.data = data;
        this.grinder = grinder;

        // The buffer: items can be taken out but never placed in.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Maps to container index row * 9 + column. For example, row 1, column 2 is index
                // 11, drawn at x 44, y 40.
                addSlot(new Slot(buffer, row * 9 + column,
                        BUFFER_X + column * 18, BUFFER_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // Players can take items from the buffer but cannot click items into it.
                        return false;
                    }
                });
            }
        }
        addSlot(new Slot(capsuleSlot, 0, CAPSULE_X, CAPSULE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return KineticStasisGrinderBlockEntity.isCapsule(stack);
            }

            @Override
            public int getMaxStackSize() {
                // Holds one capsule even when the item's own stack size is larger.
                return 1;
            }
        });

        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        // Registers the eight values for syncing to the client; their order must match the DATA_
        // constants.
        addDataSlots(data);
    }

    /** The server's view, read live from the grinder. */
    private static ContainerData live(KineticStasisGrinderBlockEntity grinder) {
        // Each value is computed on read from the grinder. set does nothing because the server
        // never takes values back from the client.
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_STATE -> grinder.state().ordinal();
                    case DATA_HELD -> Math.min(grinder.heldCount(), Short.MAX_VALUE);
                    case DATA_XP_LOW -> low(grinder.storedXp());
                    case DATA_XP_HIGH -> high(grinder.storedXp());
                    case DATA_KILLS_LOW -> low(grinder.kills());
                    case DATA_KILLS_HIGH -> high(grinder.kills());
                    // Reports thousandths of capacity. The 1000L keeps the product in long, and a
                    // capacity of zero or less reports 0. For example, 2500 of 10000 gives 250.
                    case DATA_ENERGY_PERMILLE -> grinder.capacity() <= 0
                            ? 0 : (int) (grinder.stored() * 1000L / grinder.capacity());
                    case DATA_OVERCLOCK -> grinder.overclock().quarters();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {}

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /** Data slots sync as shorts, so counters are clamped to 30 bits and split into two 15-bit halves. */
    static int low(long value) {
        // Clamps to 0..2^30-1, then keeps the low 15 bits. For example, 40000 gives 40000 & 32767
        // = 7232, and high gives 40000 >> 15 = 1.
        return (int) (Math.clamp(value, 0, (1L << (2 * BITS)) - 1) & MASK);
    }

    static int high(long value) {
        return (int) (Math.clamp(value, 0, (1L << (2 * BITS)) - 1) >> BITS);
    }

    static long join(int low, int high) {
        // Masks both halves before recombining. Continuing the example, (1 << 15) | 7232 restores
        // 40000.
        return ((long) (high & MASK) << BITS) | (low & MASK);
    }

    public BlockPos pos() {
        return pos;
    }

    public GrinderState state() {
        // Before the first sync all data is zero, so this reads HOLDING and the counters read 0.
        // Ordinals outside the enum read as UNPOWERED.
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

    /** Energy as permille of capacity. */
    public int energyPermille() {
        return data.get(DATA_ENERGY_PERMILLE);
    }

    /** Overclock level in quarters. */
    public int overclockQuarters() {
        return data.get(DATA_OVERCLOCK);
    }

    @Override
    public boolean stillValid(Player player) {
        // Only the server holds the block entity to check against.
        return grinder == null || Container.stillValidBlockEntity(grinder, player);
    }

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
        // Buffer and capsule items go to the player inventory. The reverse fill tries the last
        // hotbar slot first.
        if (index < INVENTORY_START) {
            if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (KineticStasisGrinderBlockEntity.isCapsule(stack)) {
            // Inventory capsules target only the capsule slot. If that slot is occupied, the move
            // fails instead of moving the capsule within the inventory.
            if (!moveItemStackTo(stack, CAPSULE_SLOT, CAPSULE_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            // Main inventory to hotbar.
            if (!moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            // A fully moved stack clears the slot; otherwise setChanged marks the remainder for
            // sync.
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved ends the repeated shift-click, which keeps calling
        // this method while it returns a matching stack.
        if (stack.getCount() == moved.getCount()) {
            return ItemStack.EMPTY;
        }
        // Reached only after at least one item moved, with whatever stays in the slot.
        slot.onTake(player, stack);
        return moved;
    }
}
