/** Stand-in for Minecraft's ContainerHelper (not the real class): saves, loads and splits stacks of slot lists. */
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Helpers over lists of slots. */
public final class ContainerHelper {
    private static final String ITEMS = "Items";

    private ContainerHelper() {
    }

    /** Writes every non-empty slot with its index under "Items". */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        saveAllItems(output, items, true);
    }

    /** Writes every non-empty slot with its index; an empty list is written only when asked. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items, boolean allowEmpty) {
        ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list(ITEMS, ItemStackWithSlot.CODEC);
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                list.add(new ItemStackWithSlot(i, stack));
            }
        }
        if (list.isEmpty() && !allowEmpty) {
            output.discard(ITEMS);
        }
    }

    /** Reads the slots written by saveAllItems back into the list. */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ItemStackWithSlot entry : input.listOrEmpty(ITEMS, ItemStackWithSlot.CODEC)) {
            if (entry.isValidInContainer(items.size())) {
                items.set(entry.slot(), entry.stack());
            }
        }
    }

    /** Splits off up to amount items from the slot. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        return items.get(slot).split(amount);
    }

    /** Empties the slot and returns what was in it. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.EMPTY;
        }
        return items.set(slot, ItemStack.EMPTY);
    }
}
