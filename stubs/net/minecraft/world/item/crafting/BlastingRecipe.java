/** Stand-in for Minecraft's BlastingRecipe (not the real class): a blast-furnace smelt with a cooking time. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStackTemplate;

/** One ingredient smelted into one result over cookingTime ticks. */
public class BlastingRecipe extends SingleItemRecipe {
    /** Reads {ingredient, result, cookingtime (default 100), experience (default 0)}. */
    public static final MapCodec<BlastingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(SingleItemRecipe::commonInfo),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(SingleItemRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(SingleItemRecipe::result),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(BlastingRecipe::experience),
            Codec.INT.optionalFieldOf("cookingtime", 100).forGetter(BlastingRecipe::cookingTime)
    ).apply(i, BlastingRecipe::new));

    /** Network form: the single-item parts, then experience and cooking time. */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlastingRecipe> STREAM_CODEC = new StreamCodec<>() {
        private final StreamCodec<RegistryFriendlyByteBuf, BlastingRecipe> parts =
                simpleStreamCodec((info, in, out) -> new BlastingRecipe(info, in, out, 0.0F, 100));

        @Override
        public BlastingRecipe decode(RegistryFriendlyByteBuf buf) {
            BlastingRecipe base = parts.decode(buf);
            float xp = buf.readFloat();
            int time = buf.readVarInt();
            return new BlastingRecipe(new Recipe.CommonInfo(base.showNotification()), base.input(), base.result(), xp, time);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, BlastingRecipe recipe) {
            parts.encode(buf, recipe);
            buf.writeFloat(recipe.experience());
            buf.writeVarInt(recipe.cookingTime());
        }
    };

    /** The stock blasting serializer, registered as minecraft:blasting. */
    public static final RecipeSerializer<BlastingRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("blasting"), new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC));

    private final float experience;
    private final int cookingTime;

    public BlastingRecipe(Recipe.CommonInfo info, Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        super(info, input, result);
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public RecipeSerializer<BlastingRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<BlastingRecipe> getType() {
        return RecipeType.BLASTING;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // This stub always returns the misc tab, whereas Minecraft picks the blast furnace's
        // blocks or misc tab from the recipe's cooking category.
        return RecipeBookCategories.BLAST_FURNACE_MISC;
    }

    /** The stock blast-furnace book category. */
    private static final class RecipeBookCategories {
        /**
         * This is a plain unregistered instance, whereas Minecraft's recipe-book categories are
         * entries in a registry.
         */
        static final RecipeBookCategory BLAST_FURNACE_MISC = new RecipeBookCategory();
    }
}
