/** Stand-in for Minecraft's InventoryMenu (not the real class): the player's own inventory screen menu. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's inventory: main and hotbar slots, then armour and off hand. */
public class InventoryMenu extends AbstractContainerMenu {
    private static final int MAIN_END = 36;

    public InventoryMenu(Inventory inventory, Player owner) {
        super(null, 0);
        // Main and hotbar come first here. Minecraft puts the crafting result, grid and armour
        // slots before them.
        addStandardInventorySlots(inventory, 8, 84);
        for (int i = 0; i < 5; i++) {
            addSlot(new Slot(inventory, Inventory.INVENTORY_SIZE + i, 8, 8 + i * 18));
        }
    }

    /** Moves between the main area and the hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < 27 ? moveItemStackTo(stack, 27, MAIN_END, false)
                : index < MAIN_END ? moveItemStackTo(stack, 0, 27, false)
                : moveItemStackTo(stack, 0, MAIN_END, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
