/*
 * Tracks staged input counts per item id in a map holding only positive counts, so an absent entry
 * means zero. insert and take clamp against the cap and the current count, and satisfies and
 * consume test a recipe's ingredient list against those counts before removing them.
 */
package com.ralvivio.v1.industry.heavy.cellassembler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** Per-item counts of the assembler's staged inputs, each capped at
 * {@value #CAP}. */
public final class CellAssemblerBuffer {

    public static final int CAP = 256;

    private final Map<Identifier, Integer> counts = new HashMap<>();

    public int count(Identifier item) {
        Integer n = counts.get(item);
        return n == null ? 0 : n.intValue();
    }

    /** Add as much as the counter will take of one item; returns the amount
     * accepted. */
    public int insert(Identifier item, int amount) {
        // With 250 of an item present, inserting 10 accepts 6; a negative amount accepts 0 and
        // leaves the map unchanged.
        int room = CAP - count(item);
        int accepted = Math.clamp(amount, 0, room);
        if (accepted > 0) {
            counts.put(item, count(item) + accepted);
        }
        return accepted;
    }

    /** Take at most what is present; a counter never goes negative. */
    public int take(Identifier item, int amount) {
        int have = count(item);
        int taken = Math.clamp(amount, 0, have);
        // Taking everything removes the entry rather than storing zero; when nothing is held, both
        // values are 0 and removing an absent key does nothing.
        if (taken == have) {
            counts.remove(item);
        } else if (taken > 0) {
            counts.put(item, have - taken);
        }
        return taken;
    }

    public boolean satisfies(CellAssemblyRecipe recipe) {
        if (recipe == null) {
            return false;
        }
        for (CellAssemblyRecipe.Ingredient ingredient : recipe.ingredients()) {
            if (count(ingredient.item()) < ingredient.count()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every ingredient is checked before any is taken, so an unmet recipe leaves the counts
     * untouched; a null recipe returns false.
     */
    public boolean consume(CellAssemblyRecipe recipe) {
        if (!satisfies(recipe)) {
            return false;
        }
        for (CellAssemblyRecipe.Ingredient ingredient : recipe.ingredients()) {
            take(ingredient.item(), ingredient.count());
        }
        return true;
    }

    public void set(Identifier item, int amount) {
        // Amounts are forced into 0..CAP, and zero or negative amounts drop the entry.
        int n = Math.clamp(amount, 0, CAP);
        if (n == 0) {
            counts.remove(item);
        } else {
            counts.put(item, n);
        }
    }

    public void clear() {
        counts.clear();
    }

    /**
     * Returns an unmodifiable copy, so callers can change counts while iterating it.
     */
    public Set<Identifier> items() {
        return Set.copyOf(counts.keySet());
    }
}
