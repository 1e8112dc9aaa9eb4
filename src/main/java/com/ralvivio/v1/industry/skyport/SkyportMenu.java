/*
 * Container menu for the skyport: three route-card slots, then 27 storage slots in three rows of
 * nine, then the player inventory and hotbar, plus read-only status data. On the server it wraps
 * the port's live containers and a ContainerData that reads dataValue. On the client it starts
 * from same-sized empty containers that menu sync fills, with the position taken from the screen
 * opening data. The slot order fixes the index ranges that shift-click uses.
 */
package com.ralvivio.v1.industry.skyport;

import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.industry.drone.DroneRouteCardItem;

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

public class SkyportMenu extends AbstractContainerMenu {

    /** Slot top for y, in pixel. */
    public static final int CARD_Y = 70;
    /** Slot left for each of the 3 bays, in pixel. */
    public static final int[] CARD_X = {25, 80, 135};
    public static final int STORAGE_X = 8;
    public static final int STORAGE_Y = 94;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 154;

    /**
     * Slot index ranges: cards 0 to 2, storage 3 to 29, inventory 30 to 56, hotbar 57 to 65.
     * HOTBAR_END, 66, is exclusive.
     */
    public static final int CARD_START = 0;
    public static final int STORAGE_START = SkyportTuning.CARD_SLOTS;
    public static final int INVENTORY_START = STORAGE_START + SkyportTuning.STORAGE_SLOTS;
    public static final int HOTBAR_START = INVENTORY_START + 27;
    public static final int HOTBAR_END = HOTBAR_START + 9;

    private final BlockPos pos;
    private final Container cards;
    private final Container storage;
    private final ContainerData data;

    /** Client constructor, the decoded block position. */
    public SkyportMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, pos,
            new SimpleContainer(SkyportTuning.CARD_SLOTS),
            new SimpleContainer(SkyportTuning.STORAGE_SLOTS),
            new SimpleContainerData(SkyportBlockEntity.DATA_COUNT));
    }

    /** The server constructor, the live port. */
    public static SkyportMenu server(int containerId, Inventory inventory, SkyportBlockEntity port) {
        return new SkyportMenu(containerId, inventory, port.getBlockPos(),
            port.cards(), port.items(), live(port));
    }

    /**
     * Slots must be added in this order for the START constants to match.
     */
    private SkyportMenu(int containerId, Inventory inventory, BlockPos pos,
                        Container cards, Container storage, ContainerData data) {
        super(OukaMenus.LOGISTICS_SKYPORT, containerId);
        this.pos = pos.immutable();
        this.cards = cards;
        this.storage = storage;
        this.data = data;

        for (int bay = 0; bay < SkyportTuning.CARD_SLOTS; ++bay) {
            // A card slot takes only route cards, one at a time.
            addSlot(new Slot(cards, bay, CARD_X[bay], CARD_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.getItem() instanceof DroneRouteCardItem;
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                addSlot(new Slot(storage, row * 9 + column, STORAGE_X + column * 18, STORAGE_Y + row * 18));
            }
        }
        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);

        // Registers the data values for syncing to the client, which reads them through flying,
        // bayState and bayPermille.
        addDataSlots(data);
    }

    private static ContainerData live(SkyportBlockEntity port) {
        // Read-only: set ignores writes, so data synced from the client never changes the port.
        return new ContainerData() {
            @Override
            public int get(int index) {
                return port.dataValue(index);
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return SkyportBlockEntity.DATA_COUNT;
            }
        };
    }

    public BlockPos pos() {
        return pos;
    }

    public int flying() {
        return data.get(SkyportBlockEntity.DATA_FLYING);
    }

    /**
     * Matches dataValue's layout; bay 2's state is at index 5 and its permille at 6.
     */
    public int bayState(int bay) {
        return data.get(1 + bay * 2);
    }

    public int bayPermille(int bay) {
        return data.get(2 + bay * 2);
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client these are plain SimpleContainers.
        return cards.stillValid(player) && storage.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        // Card and storage slots move into the player's inventory, filled from the hotbar end
        // backwards.
        if (index < STORAGE_START) {
            if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < INVENTORY_START) {
            if (!moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getItem() instanceof DroneRouteCardItem) {
            if (!moveItemStackTo(stack, CARD_START, STORAGE_START, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, STORAGE_START, INVENTORY_START, false)) {
            return ItemStack.EMPTY;
        }

        // The copy returned tells the caller what was taken, and an empty result ends its repeat
        // loop.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }
}
