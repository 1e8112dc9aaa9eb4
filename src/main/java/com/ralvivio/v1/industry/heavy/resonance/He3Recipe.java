package com.ralvivio.v1.industry.heavy.resonance;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.BiPredicate;

import net.minecraft.resources.Identifier;

/** He3 Refinery recipe definition: one ingredient, given by item or by tag,
 *  an output with its count, and the ticks the recipe takes. */
public record He3Recipe(Ingredient ingredient, Identifier output, int outputCount, int ticks) {

    /** One input: by {@code item} exactly or by {@code tag}; one of the two is
     *  null. */
    public record Ingredient(Identifier item, Identifier tag, int count) {}

    /** Serialisation form of {@link Ingredient}, with both fields optional;
     *  {@link #INGREDIENT_CODEC} checks that exactly one is present. */
    private record RawIngredient(Optional<Identifier> item, Optional<Identifier> tag, int count) {}

    private static final Codec<RawIngredient> RAW_INGREDIENT =
            RecordCodecBuilder.create(i -> i.group(
                    Identifier.CODEC.optionalFieldOf("item").forGetter(RawIngredient::item),
                    Identifier.CODEC.optionalFieldOf("tag").forGetter(RawIngredient::tag),
                    Codec.intRange(1, 64)
                            .fieldOf("count").forGetter(RawIngredient::count)
            ).apply(i, RawIngredient::new));

    /** Exactly one of {@code item}/{@code tag}. */
    public static final Codec<Ingredient> INGREDIENT_CODEC = RAW_INGREDIENT
            .comapFlatMap(raw -> {
                // Both present and both absent are rejected alike.
                if (raw.item().isPresent() == raw.tag().isPresent()) {
                    return DataResult.error(() ->
                            "an ingredient needs exactly one of item or tag");
                }

                return DataResult.success(new Ingredient(
                        raw.item().orElse(null), raw.tag().orElse(null), raw.count()));
            }, ing -> new RawIngredient(
                    Optional.ofNullable(ing.item()), Optional.ofNullable(ing.tag()), ing.count()));

    public static final Codec<He3Recipe> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    INGREDIENT_CODEC.fieldOf("ingredient").forGetter(He3Recipe::ingredient),
                    Identifier.CODEC.fieldOf("output").forGetter(He3Recipe::output),
                    Codec.intRange(1, 64)
                            .fieldOf("output_count").forGetter(He3Recipe::outputCount),
                    Codec.intRange(1, 24000)
                            .fieldOf("ticks").forGetter(He3Recipe::ticks)
            ).apply(instance, He3Recipe::new));

    /** Whether an item satisfies an ingredient: tag match when a tag is
     *  declared, otherwise item equality. The tag test is passed in. */
    public static boolean matches(Ingredient ingredient, Identifier item,
                                  BiPredicate<Identifier, Identifier> itemInTag) {
        // A declared tag wins, and item is then not consulted.
        if (ingredient.tag() != null) return itemInTag.test(item, ingredient.tag());
        return item.equals(ingredient.item());
    }
}
