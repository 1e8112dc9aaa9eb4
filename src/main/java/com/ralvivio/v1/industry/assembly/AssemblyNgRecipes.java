package com.ralvivio.v1.industry.assembly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

/**
 * The next-generation line's view of the recipe book: the conventional assembly recipes
 * ({@link AssemblyRecipe}) and the next-generation ones ({@link AssemblyNgRecipe}) presented uniformly,
 * id-sorted and cached until the next data-pack reload.
 */
public final class AssemblyNgRecipes {
    /** One recipe as the line sees it: ingredient sum-to-count parts and one product. */
    public record View(String id, List<Ingredient> ingredients, List<Integer> counts, ItemStackTemplate result,
                       boolean legacy) {
        public int parts() {
            return ingredients.size();
        }

        /**
         * Greedy sum-to-count take across item kinds, earlier parts first. Nothing in {@code avail}
         * changes unless every part is met.
         *
         * @param avail   available count per kind; on success overwritten with what remains
         * @param take    per kind, the total amount taken; cleared first
         * @param scratch a caller-provided buffer at least as long as {@code kinds}
         * @return whether every part was met
         */
        public boolean take(ItemStack[] kinds, long[] avail, long[] take, long[] scratch) {
            // take is reset first, so nothing carries over from an earlier call.
            Arrays.fill(take, 0L);
            if (!run(kinds, avail, take, scratch)) return false;
            // avail changes only after every part is met, so a failed take leaves it as it was.
            System.arraycopy(scratch, 0, avail, 0, kinds.length);
            return true;
        }

        /** The same accounting, leaving {@code avail} untouched. */
        public boolean covers(ItemStack[] kinds, long[] avail, long[] take, long[] scratch) {
            Arrays.fill(take, 0L);
            return run(kinds, avail, take, scratch);
        }

        private boolean run(ItemStack[] kinds, long[] avail, long[] take, long[] scratch) {
            // All work goes into scratch, which must hold at least kinds.length entries.
            System.arraycopy(avail, 0, scratch, 0, kinds.length);
            for (int p = 0; p < ingredients.size(); p++) {
                // Needs are widened to long to match the long availability counts.
                long need = counts.get(p);
                Ingredient ing = ingredients.get(p);
                for (int k = 0; k < kinds.length && need > 0; k++) {
                    // Null or empty kinds and drained amounts are skipped, so sparse kind arrays
                    // are allowed.
                    if (scratch[k] <= 0 || kinds[k] == null || kinds[k].isEmpty() || !ing.test(kinds[k])) continue;
                    long n = Math.min(need, scratch[k]);
                    scratch[k] -= n;
                    take[k] += n;
                    need -= n;
                }
                if (need > 0) return false;
            }
            return true;
        }

        /** Whether any part accepts this item (automation visibility). */
        public boolean uses(ItemStack stack) {
            for (Ingredient ing : ingredients) if (ing.test(stack)) return true;
            return false;
        }
    }

    private static List<View> sorted = List.of();
    private static Map<String, View> byId = Map.of();
    private static boolean built;
    /** Bumped on every invalidation. */
    private static int generation;

    private AssemblyNgRecipes() {
    }

    public static void init() {
        // Any data-pack reload, even a failed one, marks the snapshot stale.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> invalidate());
        // Stopping the server drops the cached views without bumping generation.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            built = false;
            sorted = List.of();
            byId = Map.of();
        });
    }

    /** A counter that advances on every invalidation, so callers can tell the snapshot may have changed. */
    public static int generation() {
        return generation;
    }

    /** Marks the snapshot stale; the next query rebuilds it. */
    public static void invalidate() {
        built = false;
        generation++;
    }

    /** Every recipe, id-sorted. */
    public static List<View> sorted(ServerLevel level) {
        ensure(level);
        return sorted;
    }

    /** The recipe by id, or null when unknown. */
    public static @Nullable View byId(ServerLevel level, String id) {
        ensure(level);
        return byId.get(id);
    }

    /** Whether any recipe takes this item. */
    public static boolean usesAny(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (View view : sorted(level)) {
            if (view.uses(stack)) return true;
        }
        return false;
    }

    private static void ensure(ServerLevel level) {
        if (built) return;
        List<View> list = new ArrayList<>();
        // Both recipe types are folded into one list; a line that reads this view can run
        // conventional recipes too.
        for (RecipeHolder<?> holder : level.recipeAccess().getRecipes()) {
            String id = holder.id().identifier().toString();
            // Overly long ids are left out.
            if (id.length() > 256) continue;
            if (holder.value() instanceof AssemblyRecipe old) {
                List<Ingredient> ings = new ArrayList<>();
                List<Integer> counts = new ArrayList<>();
                for (AssemblyRecipe.Part part : old.inputs()) {
                    ings.add(part.ingredient());
                    counts.add(part.count());
                }
                list.add(new View(id, ings, counts, old.result(), true));
            } else if (holder.value() instanceof AssemblyNgRecipe ng) {
                List<Ingredient> ings = new ArrayList<>();
                List<Integer> counts = new ArrayList<>();
                for (AssemblyNgRecipe.Part part : ng.inputs()) {
                    ings.add(part.ingredient());
                    counts.add(part.count());
                }
                list.add(new View(id, ings, counts, ng.result(), false));
            }
        }
        // Sorting by id gives a stable order for queue indices and panels.
        list.sort(Comparator.comparing(View::id));
        Map<String, View> table = new HashMap<>();
        for (View view : list) {
            table.put(view.id(), view);
        }
        // Both are published as immutable copies, and built is set only after them.
        sorted = List.copyOf(list);
        // Ids are unique here because each comes from a distinct recipe holder.
        byId = Map.copyOf(table);
        built = true;
    }
}
