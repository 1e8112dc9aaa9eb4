package com.ralvivio.v1.industry.heavy.resonance;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The He3 Refinery controller. Runs the first {@link He3Recipe} whose
 *  ingredient is present in the buffer in sufficient amount, matching items
 *  by item or by tag. */
public class He3RefineryBlockEntity extends ResonanceMachineBlockEntity {
    public He3RefineryBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.HE3_REFINERY, pos, state, ResonanceKind.HE3_REFINERY);
    }

    @Override
    protected @Nullable Plan plan(ServerLevel level) {
        // First recipe in list order wins.
        for (He3Recipe recipe : ResonanceRecipes.he3()) {
            // The count sums every matching buffered item, so a tag ingredient can be met by
            // several items together.
            if (countOf(recipe.ingredient()) >= recipe.ingredient().count()) {
                return new Plan(
                        List.of(new ResonanceOutput.Stack(recipe.output(), recipe.outputCount())),
                        recipe.ticks(),
                        recipe);
            }
        }

        return null;
    }

    @Override
    protected void consume(Plan plan) {
        He3Recipe recipe = plan.recipe();
        // A plan without a recipe spends nothing.
        if (recipe == null) return;

        int left = recipe.ingredient().count();
        // Takes from every buffered item that matches, not just one.
        for (Identifier id : buffer().items()) {
            if (left <= 0) break;
            if (He3Recipe.matches(recipe.ingredient(), id, ResonanceRecipes::inTag)) {
                // Each take is limited to what is still owed, so no more than the ingredient count
                // is removed in total.
                left -= buffer().take(id, left);
            }
        }
    }

    @Override
    protected boolean acceptsInput(Identifier item) {
        // An item is accepted if any recipe can use it, even one not currently runnable.
        for (He3Recipe recipe : ResonanceRecipes.he3()) {
            if (He3Recipe.matches(recipe.ingredient(), item, ResonanceRecipes::inTag)) return true;
        }

        return false;
    }

    /** How much of an ingredient the buffer holds, tag-aware. */
    private int countOf(He3Recipe.Ingredient ingredient) {
        int total = 0;
        for (Identifier id : buffer().items()) {
            if (He3Recipe.matches(ingredient, id, ResonanceRecipes::inTag)) {
                total += buffer().count(id);
            }
        }

        return total;
    }
}
