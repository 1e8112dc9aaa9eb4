/*
 * Drives the socket screen. The server copy, made through server(), reads per-tier counts, stored
 * energy and capacity straight from the block entity's bank. The client copy, made from the
 * position in the open packet, starts from zeroed data slots that the menu's data sync then fills.
 * Button presses and shift-clicks act only on the server copy, where they call the block entity's
 * take and insert methods.
 */
package com.ralvivio.v1.industry.socket;

import com.ralvivio.v1.industry.smes.SmesBatteryItem;
import com.ralvivio.v1.industry.smes.SmesTier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The socket's screen: per-tier cell counts, stored energy and capacity, and
 * buttons to take one cell of a tier, take as many as fit in empty slots, or
 * insert the carried stack.
 */
public class SocketMenu extends AbstractContainerMenu {
    /** Button ids: the base plus the tier's ordinal. */
    public static final int BUTTON_TAKE_ONE = 0;
    /**
     * The button bases are 16 apart, so each range holds at most 16 tiers; more would overlap
     * TAKE_ALL and BUTTON_INSERT_CARRIED.
     */
    public static final int BUTTON_TAKE_ALL = 16;
    /** Puts the carried stack into the bank. */
    public static final int BUTTON_INSERT_CARRIED = 32;

    /** data slots: [0..n) batteries per tier, then stored & capacity as 4×16-bit halves. */
    public static final int DATA_COUNT_BASE = 0;
    /**
     * With n tiers, slots 0..n-1 hold counts, n..n+3 hold stored and n+4..n+7 hold capacity, so
     * the total is n+8.
     */
    public static final int DATA_STORED_BASE = SmesTier.values().length;
    public static final int DATA_CAPACITY_BASE = DATA_STORED_BASE + 4;
    public static final int DATA_COUNT = DATA_CAPACITY_BASE + 4;

    private final BlockPos pos;
    private final ContainerData data;
    private final @Nullable BatterySocketBlockEntity socket; // null on the client

    public SocketMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, pos, null);
    }

    public static SocketMenu server(int containerId, Inventory inventory, BatterySocketBlockEntity socket) {
        return new SocketMenu(containerId, inventory, socket.getBlockPos(), socket);
    }

    private SocketMenu(int containerId, Inventory inventory, BlockPos pos, @Nullable BatterySocketBlockEntity socket) {
        super(SocketMenus.SOCKET, containerId);
        this.pos = pos.immutable();
        this.socket = socket;
        // The live view works each value out on every read, so each sync sends the bank's current
        // state instead of a stored copy.
        ContainerData values = socket == null ? new SimpleContainerData(DATA_COUNT) : live(socket);
        this.data = values;
        // Only player inventory slots are added, so every slot index in quickMoveStack refers to
        // the player's own items.
        addStandardInventorySlots(inventory, 8, 134);
        addDataSlots(values);
    }

    private static ContainerData live(BatterySocketBlockEntity socket) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                SocketBank bank = socket.bank();
                if (index >= DATA_COUNT_BASE && index < DATA_STORED_BASE) {
                    // DATA_COUNT_BASE is 0, so the index is the tier ordinal itself.
                    return bank.countOf(SmesTier.values()[index]);
                }
                if (index >= DATA_STORED_BASE && index < DATA_CAPACITY_BASE) {
                    return chunk(bank.stored(), index - DATA_STORED_BASE);
                }
                if (index >= DATA_CAPACITY_BASE && index < DATA_COUNT) {
                    return chunk(bank.capacity(), index - DATA_CAPACITY_BASE);
                }
                return 0;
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

    /** The k-th 16-bit piece of a value, so longs fit into the synced data slots. */
    private static int chunk(long value, int k) {
        // Four 16-bit pieces cover all 64 bits; for 0x10002, k=0 gives 2 and k=1 gives 1.
        return (int) ((value >>> (16 * k)) & 0xFFFF);
    }

    public int countOf(SmesTier tier) {
        return data.get(DATA_COUNT_BASE + tier.ordinal());
    }

    public long stored() {
        return join(DATA_STORED_BASE);
    }

    public long capacity() {
        return join(DATA_CAPACITY_BASE);
    }

    private long join(int base) {
        long value = 0;
        for (int k = 0; k < 4; k++) {
            // The mask drops any sign extension from a slot value before the piece is shifted back
            // into place, undoing chunk.
            value |= (long) (data.get(base + k) & 0xFFFF) << (16 * k);
        }
        return value;
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client has no block entity to check against, so it treats the menu as valid.
        return socket == null || Container.stillValidBlockEntity(socket, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server copy acts, so a press handled on the client returns false.
        if (socket == null || !(player instanceof ServerPlayer) || !stillValid(player)) return false;
        if (id >= BUTTON_TAKE_ONE && id < BUTTON_TAKE_ONE + SmesTier.values().length) {
            // Subtracting the base gives the tier ordinal, so id 17 means take all of ordinal 1.
            return socket.takeTierTo(player, SmesTier.values()[id - BUTTON_TAKE_ONE], false) > 0;
        }
        if (id >= BUTTON_TAKE_ALL && id < BUTTON_TAKE_ALL + SmesTier.values().length) {
            return socket.takeTierTo(player, SmesTier.values()[id - BUTTON_TAKE_ALL], true) > 0;
        }
        if (id == BUTTON_INSERT_CARRIED) {
            ItemStack carried = getCarried();
            // insertFrom shrinks the carried stack in place, and writing it back makes the menu
            // sync the remaining count.
            boolean moved = socket.insertFrom(carried) > 0;
            setCarried(carried);
            return moved;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (socket == null || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        // Only SMES cell stacks can move into the bank; anything else is refused.
        if (!slot.hasItem() || !(slot.getItem().getItem() instanceof SmesBatteryItem)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Returning empty when nothing fit, as with a full bank, reports that no move happened.
        if (socket.insertFrom(stack) <= 0) return ItemStack.EMPTY;
        // A fully consumed stack is cleared from the slot; otherwise setChanged syncs the smaller
        // count.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        slot.setChanged();
        return original;
    }
}
