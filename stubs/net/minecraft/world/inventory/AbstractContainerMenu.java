/** Stand-in for Minecraft's AbstractContainerMenu (not the real class): a menu's slots, data and click handling. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/** An open menu: slots over containers, synced ints, the carried stack and slot clicks. */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    /** Moves the stack in the slot somewhere else (shift-click); returns what was moved or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Whether the player may keep the menu open. */
    public abstract boolean stillValid(Player player);

    /** A button press sent from the screen; true if handled. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Adds a slot, setting its index in this menu. */
    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Adds the player's 27 main slots in 3 rows at (x, y) and the 9 hotbar slots 58 pixels below. */
    protected void addStandardInventorySlots(Container inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }

    /** Tracks the data's values. */
    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /** Sets a tracked value by its overall index (how the client receives synced data). */
    public void setData(int id, int value) {
        int base = 0;
        for (ContainerData data : dataSlots) {
            if (id < base + data.getCount()) {
                data.set(id - base, value);
                return;
            }
            base += data.getCount();
        }
    }

    /** Every tracked value in order. */
    public int[] getDataValues() {
        List<Integer> values = new ArrayList<>();
        for (ContainerData data : dataSlots) {
            for (int i = 0; i < data.getCount(); i++) {
                values.add(data.get(i));
            }
        }
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Sends changes to watchers; nothing to do in one process. */
    public void broadcastChanges() {
    }

    /** Called when the menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    /** Handles a click on a slot (or outside, slotId -999). */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Only PICKUP, QUICK_MOVE, THROW and SWAP act here. CLONE, QUICK_CRAFT and PICKUP_ALL do
        // nothing, unlike Minecraft.
        if (input == ContainerInput.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size() || !slots.get(slotId).mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slots.get(slotId).getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (input == ContainerInput.PICKUP) {
            if (slotId == -999) {
                if (!carried.isEmpty()) {
                    player.drop(button == 0 ? carried : carried.split(1), true);
                    if (button == 0) {
                        carried = ItemStack.EMPTY;
                    }
                }
                return;
            }
            if (slotId < 0 || slotId >= slots.size()) {
                return;
            }
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (inSlot.isEmpty()) {
                if (!carried.isEmpty() && slot.mayPlace(carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                }
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                    carried = slot.safeTake(amount, Integer.MAX_VALUE, player);
                } else if (slot.mayPlace(carried)) {
                    if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                    } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack previous = inSlot;
                        slot.setByPlayer(carried);
                        carried = previous;
                    }
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    ItemStack taken = slot.safeTake(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
            slot.setChanged();
        } else if (input == ContainerInput.THROW && slotId >= 0 && slotId < slots.size() && carried.isEmpty()) {
            Slot slot = slots.get(slotId);
            ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) {
                player.drop(thrown, true);
            }
        } else if (input == ContainerInput.SWAP && slotId >= 0 && slotId < slots.size() && button >= 0 && button < 9) {
            Slot slot = slots.get(slotId);
            Inventory inventory = player.getInventory();
            ItemStack hotbar = inventory.getItem(button);
            ItemStack inSlot = slot.getItem();
            if ((hotbar.isEmpty() || slot.mayPlace(hotbar)) && slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(hotbar);
            }
        }
    }

    /** Merges the stack into slots [start, end), first into matching stacks then empty slots; true if any moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int room = max - target.getCount();
                    if (room > 0) {
                        int move = Math.min(room, stack.getCount());
                        stack.shrink(move);
                        target.grow(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        // Keeps filling empty slots until the stack is gone. Minecraft stops after the first empty
        // slot it fills.
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (!slot.getItem().isEmpty() || !slot.mayPlace(stack)) {
                continue;
            }
            int move = Math.min(slot.getMaxStackSize(stack), stack.getCount());
            slot.setByPlayer(stack.split(move));
            slot.setChanged();
            moved = true;
        }
        return moved;
    }

    /** Throws when the container has fewer slots than needed. */
    protected static void checkContainerSize(Container container, int size) {
        if (container.getContainerSize() < size) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
        }
    }

    /** Throws when the data has fewer values than needed. */
    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
        }
    }
}
