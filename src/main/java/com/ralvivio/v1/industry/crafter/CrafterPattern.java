package com.ralvivio.v1.industry.crafter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * What a ghost pattern holds and permits, as arithmetic over the pattern and input containers.
 *
 * <p>The per-item budget itself is computed by {@code CrafterQuota}.
 */
public final class CrafterPattern {

    private CrafterPattern() {}

    /** Filled cells of the pattern. */
    public static int usedCells(Container pattern) {
        int used = 0;
        for (int slot = 0; slot < pattern.getContainerSize(); slot++) {
            used += pattern.getItem(slot).isEmpty() ? 0 : 1;
        }
        return used;
    }

    /** Cells naming this item (components matched). An empty stack counts zero. */
    public static int cellsOf(Container pattern, ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        int cells = 0;
        for (int slot = 0; slot < pattern.getContainerSize(); slot++) {
            var ghost = pattern.getItem(slot);
            cells += !ghost.isEmpty() && ItemStack.isSameItemSameComponents(ghost, stack) ? 1 : 0;
        }
        return cells;
    }

    /** Units of this item held across all input slots. */
    public static long held(Container input, ItemStack kind) {
        long held = 0;
        for (int slot = 0; slot < input.getContainerSize(); slot++) {
            var stack = input.getItem(slot);
            held += !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, kind) ? stack.getCount() : 0;
        }
        return held;
    }

    /** How many more of this exact item the budget admits. */
    public static long room(Container pattern, Container input, ItemStack candidate) {
        return CrafterQuota.room(cellsOf(pattern, candidate), usedCells(pattern), candidate.getMaxStackSize(), held(input, candidate));
    }

    /**
     * {@link #room(Container, Container, ItemStack)} with the number of input slots passed in as an
     * extra bound.
     */
    public static long room(Container pattern, Container input, ItemStack candidate, int inputSlots) {
        // The extra inputSlots value is passed through to CrafterQuota as a further limit.
        return CrafterQuota.room(inputSlots, cellsOf(pattern, candidate), usedCells(pattern), candidate.getMaxStackSize(), held(input, candidate));
    }

    /** The distinct items the pattern names, in grid order. */
    public static List<ItemStack> kinds(Container pattern) {
        var kinds = new ArrayList<ItemStack>();
        for (int slot = 0; slot < pattern.getContainerSize(); slot++) {
            var ghost = pattern.getItem(slot);
            if (ghost.isEmpty()) {
                continue;
            }
            boolean seen = false;
            for (var kind : kinds) {
                // The match ignores counts, so two cells naming the same item are one kind.
                seen |= ItemStack.isSameItemSameComponents(kind, ghost);
            }
            if (!seen) {
                kinds.add(ghost);
            }
        }
        return kinds;
    }

    /** True when the inputs hold, per item, at least as many as the pattern has cells for it. */
    public static boolean hasIngredients(Container pattern, Container input) {
        for (var kind : kinds(pattern)) {
            // For example, a pattern with four cells of one item needs at least four held of it.
            if (held(input, kind) < cellsOf(pattern, kind)) {
                return false;
            }
        }
        return true;
    }

    /** Takes one item out of the inputs for every filled cell of the pattern. */
    public static void consume(Container pattern, Container input) {
        for (int cell = 0; cell < pattern.getContainerSize(); cell++) {
            var ghost = pattern.getItem(cell);
            if (ghost.isEmpty()) {
                continue;
            }
            for (int slot = 0; slot < input.getContainerSize(); slot++) {
                var stack = input.getItem(slot);
                if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, ghost)) {
                    // Takes one unit from the first matching slot per cell, so a run of cells can
                    // drain more than one slot.
                    stack.shrink(1);
                    if (stack.isEmpty()) {
                        input.setItem(slot, ItemStack.EMPTY);
                    }
                    break;
                }
            }
        }
        // Called once after every cell is done, not per unit.
        input.setChanged();
    }
}
