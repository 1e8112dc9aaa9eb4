/** Stand-in for Minecraft's SimpleContainer (not the real class): a container backed by a list of stacks. */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A plain list of slots with change listeners. */
public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.items = NonNullList.of(ItemStack.EMPTY, stacks);
    }

    /** Listens to changes of this container. */
    public interface ContainerListener {
        void containerChanged(Container container);
    }

    public void addListener(ContainerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ContainerListener listener) {
        listeners.remove(listener);
    }

    /** The backing list. */
    public NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    /** Merges the stack into matching then empty slots; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.copy();
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack in = items.get(i);
            if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, rest)) {
                int move = Math.min(rest.getCount(), getMaxStackSize(in) - in.getCount());
                if (move > 0) {
                    in.grow(move);
                    rest.shrink(move);
                }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(rest.getCount(), getMaxStackSize(rest));
                items.set(i, rest.split(move));
            }
        }
        if (rest.getCount() != stack.getCount()) {
            setChanged();
        }
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    /** Empties every slot, returning the non-empty stacks taken. */
    public List<ItemStack> removeAllItems() {
        List<ItemStack> taken = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (!items.get(i).isEmpty()) {
                taken.add(items.set(i, ItemStack.EMPTY));
            }
        }
        // Listeners are told only when something was taken, whereas Minecraft clears the container
        // and fires setChanged even when it was already empty.
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    /** Whether the whole stack would fit. */
    public boolean canAddItem(ItemStack stack) {
        // Counts room for the whole stack across matching and empty slots, whereas Minecraft's
        // canAddItem is true as soon as one slot is empty or holds the same item below its
        // maximum. For example, with 10 left in a stack of 64, this stub gives false while
        // Minecraft gives true.
        int room = 0;
        for (ItemStack in : items) {
            if (in.isEmpty()) {
                room += getMaxStackSize(stack);
            } else if (ItemStack.isSameItemSameComponents(in, stack)) {
                room += Math.max(0, getMaxStackSize(in) - in.getCount());
            }
        }
        return room >= stack.getCount();
    }

    @Override
    public void setChanged() {
        for (ContainerListener listener : List.copyOf(listeners)) {
            listener.containerChanged(this);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }
}
