/** Stand-in for Minecraft's Inventory (not the real class): a player's 36 item slots plus armour and off hand. */
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * The player's inventory: slots 0-8 hotbar, 9-35 main, 36-39 feet/legs/chest/head and 40 off hand (the last five are
 * the player's equipment slots).
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public void setSelectedItem(ItemStack stack) {
        items.set(selected, stack);
    }

    /**
     * Adds the stack to matching slots then free slots (selected slot first); the stack shrinks by what fits.
     * True when all of it fit.
     */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (slot >= 0 && slot < INVENTORY_SIZE && items.get(slot).isEmpty()) {
            items.set(slot, stack.copyAndClear());
            return true;
        }
        // Merging here tries the selected slot and then the main slots, never the off-hand stack;
        // Minecraft's inventory checks the off hand right after the selected slot.
        for (int i : order()) {
            ItemStack in = items.get(i);
            if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                int move = Math.min(stack.getCount(), getMaxStackSize(in) - in.getCount());
                if (move > 0) {
                    in.grow(move);
                    stack.shrink(move);
                }
            }
            if (stack.isEmpty()) {
                return true;
            }
        }
        // Empty slots are also tried selected slot first in this stub; Minecraft's inventory fills
        // the lowest-numbered free slot.
        for (int i : order()) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), getMaxStackSize(stack));
                items.set(i, stack.split(move));
            }
            if (stack.isEmpty()) {
                return true;
            }
        }
        if (player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return false;
    }

    private int[] order() {
        int[] order = new int[INVENTORY_SIZE];
        order[0] = selected;
        int n = 1;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (i != selected) {
                order[n++] = i;
            }
        }
        return order;
    }

    /** Whether a slot holds the same item and components. */
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack in = getItem(i);
            if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT.length;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        int e = slot - INVENTORY_SIZE;
        return e >= 0 && e < EQUIPMENT.length ? player.getItemBySlot(EQUIPMENT[e]) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack in = getItem(slot);
        return in.isEmpty() || amount <= 0 ? ItemStack.EMPTY : in.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack in = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return in;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
            return;
        }
        int e = slot - INVENTORY_SIZE;
        if (e >= 0 && e < EQUIPMENT.length) {
            player.setItemSlot(EQUIPMENT[e], stack);
        }
    }

    /**
     * The body is empty in this stub, so nothing counts changes; Minecraft's Inventory.setChanged
     * increments its change counter.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        items.clear();
        for (EquipmentSlot slot : EQUIPMENT) {
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
    }
}
