/** Stand-in for Minecraft's Slot (not the real class): one container slot placed in a menu. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A view of one container slot at a screen position. */
public class Slot {
    public final Container container;
    private final int slot;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    /** Sets the stack (from a player action). */
    public void setByPlayer(ItemStack stack) {
        setByPlayer(stack, getItem());
    }

    public void setByPlayer(ItemStack stack, ItemStack previous) {
        set(stack);
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    /** Takes up to amount items out of the slot. */
    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    /** Called when a player takes the stack out. */
    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Puts as much of the stack as fits; returns the rest. */
    public ItemStack safeInsert(ItemStack stack) {
        return safeInsert(stack, stack.getCount());
    }

    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack current = getItem();
        int move = Math.min(Math.min(amount, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (move <= 0) {
            return stack;
        }
        if (current.isEmpty()) {
            set(stack.split(move));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(move);
            current.grow(move);
            set(current);
        }
        return stack;
    }

    /** Takes up to amount items if the player may pick up; empty otherwise. */
    public ItemStack safeTake(int amount, int limit, Player player) {
        // Unlike Minecraft, this stub skips the allowModification check and never calls
        // setByPlayer when taking empties the slot.
        if (!mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = remove(Math.min(amount, limit));
        if (!taken.isEmpty()) {
            onTake(player, taken);
        }
        return taken;
    }
}
