package com.ralvivio.v1.washitsu.furniture;

import com.ralvivio.v1.common.registry.OukaMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The nine-slot box of the urushi jubako and the kiri tansu: the box's 3x3 slots first (one row per tier
 * or drawer), then the player's inventory and hotbar.
 */
public class JubakoMenu extends AbstractContainerMenu {
    public static final int BOX_SLOTS = 9;

    private final Container box;

    /** The client's menu, over an empty box that the server's contents are copied into. */
    public JubakoMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(BOX_SLOTS));
    }

    public JubakoMenu(int containerId, Inventory inventory, Container box) {
        super(OukaMenus.URUSHI_JUBAKO, containerId);
        // Throws if the box has fewer than nine slots.
        checkContainerSize(box, BOX_SLOTS);
        this.box = box;
        // Counts the player as an opener, and removed() undoes it. The client's plain
        // SimpleContainer counts nothing.
        box.startOpen(inventory.player);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Box slots 0–8 form a 3×3 grid 18 pixels apart, from (62, 17) to (98, 53). The
                // player's inventory slots follow from index 9.
                addSlot(new Slot(box, col + row * 3, 62 + col * 18, 17 + row * 18));
            }
        }
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // Taken before the move, because moveItemStackTo shrinks stack in place.
        ItemStack before = stack.copy();
        // Out of the box into the inventory, or from the inventory into the box.
        boolean moved = index < BOX_SLOTS
                ? moveItemStackTo(stack, BOX_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, BOX_SLOTS, false);
        // Box to inventory fills from the last slot backwards; inventory to box fills from slot 0.
        // Returning EMPTY ends the shift-click, while returning the old stack lets it repeat.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return box.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Pairs with startOpen in the constructor, so the opener count falls again.
        box.stopOpen(player);
    }
}
