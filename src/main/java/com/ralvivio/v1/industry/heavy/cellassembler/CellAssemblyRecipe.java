package com.ralvivio.v1.industry.heavy.cellassembler;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.industry.smes.SmesTier;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;

/**
 * A cell assembly recipe, as the files define it:
 *
 * <pre>
 * data/ouka/cell_assembly/&lt;tier&gt;.json
 *
 * {
 *   "tier": "mythos",
 *   "ingredients": [
 *     { "item": "surge_cell", "count": 16 },
 *     { "item": "overclock_processor", "count": 4 }
 *   ]
 * }
 * </pre>
 *
 * @param tier        the battery this one builds; the file must carry the
 *                    matching name
 * @param ingredients what goes through the input port
 */
public record CellAssemblyRecipe(SmesTier tier, List<Ingredient> ingredients) {
    /** One input: {@code count} of {@code item}. */
    public record Ingredient(Identifier item, int count) {
        public static final Codec<Ingredient> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("item").forGetter(Ingredient::item),
                Codec.intRange(1, 64).fieldOf("count").forGetter(Ingredient::count)
        ).apply(i, Ingredient::new));
    }

    /** The tier names as the files write them: lowercase words, not enum constants. */
    public static final Codec<SmesTier> TIER_CODEC = Codec.STRING.comapFlatMap(
            name -> {
                for (var tier : SmesTier.values()) {
                    // Matching is exact against the lowercased constant name, so "Mythos" or
                    // "MYTHOS" in a file is rejected.
                    if (tier.name().toLowerCase(Locale.ROOT).equals(name)) {
                        return DataResult.success(tier);
                    }
                }
                return DataResult.error(() -> "no SMES tier called " + name);
            },
            tier -> tier.name().toLowerCase(Locale.ROOT)
    );

    private static final Codec<CellAssemblyRecipe> SHAPE = RecordCodecBuilder.create(i -> i.group(
            TIER_CODEC.fieldOf("tier").forGetter(CellAssemblyRecipe::tier),
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(CellAssemblyRecipe::ingredients)
    ).apply(i, CellAssemblyRecipe::new));

    /**
     * Every decoded recipe passes through check, so the codec never yields an empty or duplicated
     * recipe.
     */
    public static final Codec<CellAssemblyRecipe> CODEC = SHAPE.validate(CellAssemblyRecipe::check);

    public CellAssemblyRecipe {
        // A null list becomes empty, and the copy keeps later changes to the caller's list out of
        // the recipe.
        ingredients = ingredients == null ? List.of() : List.copyOf(ingredients);
    }

    /** A recipe that could not assemble anything is rejected while it is being read, not when somebody tries it. */
    public static DataResult<CellAssemblyRecipe> check(CellAssemblyRecipe recipe) {
        if (recipe.tier() == null) {
            return DataResult.error(() -> "a cell assembly recipe needs a tier");
        }
        if (recipe.ingredients().isEmpty()) {
            return DataResult.error(() -> "a cell assembly recipe needs at least one ingredient");
        }
        var seen = recipe.ingredients();
        for (int i = 0; i < seen.size(); i++) {
            // Pairwise compare, quadratic but fine for a handful of ingredients; the first repeat
            // found is reported.
            for (int j = 0; j < i; j++) {
                if (seen.get(i).item().equals(seen.get(j).item())) {
                    var item = seen.get(i).item().toString();
                    return DataResult.error(() -> "ingredient listed twice: " + item);
                }
            }
        }
        return DataResult.success(recipe);
    }

    /** Builds a recipe and throws if it does not pass {@link #check}. */
    public static CellAssemblyRecipe checked(SmesTier tier, List<Ingredient> ingredients) {
        var recipe = new CellAssemblyRecipe(tier, ingredients);
        // Used for recipes built in code, where a bad recipe is a programming error rather than a
        // data error.
        check(recipe).error().ifPresent(e -> {
            throw new IllegalArgumentException(e.message());
        });
        return recipe;
    }
}
