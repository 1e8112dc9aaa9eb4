/** Stand-in for Minecraft's ShapelessRecipe (not the real class): a grid recipe whose ingredients may lie anywhere. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** A list of ingredients and a result; matches a grid whose non-empty stacks pair one-to-one with the ingredients. */
public class ShapelessRecipe implements CraftingRecipe {
    /** Reads {show_notification?, ingredients, result}. */
    public static final MapCodec<ShapelessRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(ShapelessRecipe::commonInfo),
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(ShapelessRecipe::ingredients),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(ShapelessRecipe::result)
    ).apply(i, ShapelessRecipe::new));

    /** Network form: common info, ingredient count and ingredients, result. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ShapelessRecipe decode(RegistryFriendlyByteBuf buf) {
            Recipe.CommonInfo info = Recipe.CommonInfo.STREAM_CODEC.decode(buf);
            int n = buf.readVarInt();
            List<Ingredient> ingredients = new ArrayList<>(n);
            for (int k = 0; k < n; k++) {
                ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            }
            return new ShapelessRecipe(info, ingredients, ItemStackTemplate.STREAM_CODEC.decode(buf));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ShapelessRecipe recipe) {
            Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo());
            buf.writeVarInt(recipe.ingredients().size());
            for (Ingredient ingredient : recipe.ingredients()) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
            }
            ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result());
        }
    };

    /** The stock shapeless serializer, registered as minecraft:crafting_shapeless. */
    public static final RecipeSerializer<ShapelessRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("crafting_shapeless"), new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC));

    private final Recipe.CommonInfo commonInfo;
    private final List<Ingredient> ingredients;
    private final ItemStackTemplate result;

    public ShapelessRecipe(Recipe.CommonInfo commonInfo, List<Ingredient> ingredients, ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    public Recipe.CommonInfo commonInfo() {
        return commonInfo;
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public ItemStackTemplate result() {
        return result;
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    /** Whether the grid's non-empty stacks can each be paired with a different ingredient, none left over. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) {
            if (!stack.isEmpty()) {
                stacks.add(stack);
            }
        }
        // An empty ingredient list matches an empty grid here, because this stub's codec takes a
        // list of any length; the game's shapeless codec takes only one to nine ingredients.
        if (stacks.size() != ingredients.size()) {
            return false;
        }
        return pair(stacks, 0, new boolean[ingredients.size()]);
    }

    /** Backtracking assignment of stacks[from..] to unused ingredients. */
    private boolean pair(List<ItemStack> stacks, int from, boolean[] used) {
        if (from == stacks.size()) {
            return true;
        }
        for (int k = 0; k < ingredients.size(); k++) {
            if (!used[k] && ingredients.get(k).test(stacks.get(from))) {
                used[k] = true;
                if (pair(stacks, from + 1, used)) {
                    return true;
                }
                used[k] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public PlacementInfo placementInfo() {
        // Built anew on each call, where the game's shapeless recipe builds it once and caches it.
        return PlacementInfo.create(ingredients);
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return CATEGORY;
    }

    /** The book tab shapeless recipes are shown under. */
    private static final RecipeBookCategory CATEGORY = new RecipeBookCategory();
}
