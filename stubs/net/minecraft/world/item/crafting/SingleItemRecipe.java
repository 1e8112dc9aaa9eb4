/** Stand-in for Minecraft's SingleItemRecipe (not the real class): one ingredient in, one template out. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** A recipe taking one stack matching the ingredient and producing the result template. */
public abstract class SingleItemRecipe implements Recipe<SingleRecipeInput> {
    private final Recipe.CommonInfo commonInfo;
    private final Ingredient input;
    private final ItemStackTemplate result;
    private PlacementInfo placementInfo;

    protected SingleItemRecipe(Recipe.CommonInfo commonInfo, Ingredient input, ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.input = input;
        this.result = result;
    }

    /** Builds a recipe from its parts. */
    @FunctionalInterface
    public interface Factory<T extends SingleItemRecipe> {
        T create(Recipe.CommonInfo commonInfo, Ingredient input, ItemStackTemplate result);
    }

    /** Codec of {show_notification?, ingredient, result}. */
    public static <T extends SingleItemRecipe> MapCodec<T> simpleMapCodec(Factory<T> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Recipe.CommonInfo.MAP_CODEC.forGetter(SingleItemRecipe::commonInfo),
                Ingredient.CODEC.fieldOf("ingredient").forGetter(SingleItemRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(SingleItemRecipe::result)
        ).apply(i, factory::create));
    }

    /** Network form: common info, ingredient, result. */
    public static <T extends SingleItemRecipe> StreamCodec<RegistryFriendlyByteBuf, T> simpleStreamCodec(Factory<T> factory) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buf) {
                Recipe.CommonInfo info = Recipe.CommonInfo.STREAM_CODEC.decode(buf);
                Ingredient ingredient = Ingredient.CONTENTS_STREAM_CODEC.decode(buf);
                ItemStackTemplate result = ItemStackTemplate.STREAM_CODEC.decode(buf);
                return factory.create(info, ingredient, result);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, T recipe) {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo());
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.input());
                ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result());
            }
        };
    }

    /** The shared recipe settings. */
    public Recipe.CommonInfo commonInfo() {
        return commonInfo;
    }

    public Ingredient input() {
        return input;
    }

    public ItemStackTemplate result() {
        return result;
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public boolean matches(SingleRecipeInput in, Level level) {
        return input.test(in.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput in) {
        return result.create();
    }

    @Override
    public abstract RecipeSerializer<? extends SingleItemRecipe> getSerializer();

    @Override
    public abstract RecipeType<? extends SingleItemRecipe> getType();

    @Override
    public PlacementInfo placementInfo() {
        if (placementInfo == null) {
            placementInfo = PlacementInfo.create(input);
        }
        return placementInfo;
    }
}
