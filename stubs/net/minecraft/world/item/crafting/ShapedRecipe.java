/** Stand-in for Minecraft's ShapedRecipe (not the real class): a grid recipe whose ingredients keep their pattern. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/**
 * Rows of one-character symbols ({@code ' '} an empty cell) and the ingredient of each symbol; matches a grid that
 * holds the pattern, or its mirror image, at any place, with every other cell empty.
 */
public class ShapedRecipe implements CraftingRecipe {
    /** Reads {show_notification?, pattern, key, result}; every row as long as the first, every symbol keyed. */
    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.<ShapedRecipe>mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(ShapedRecipe::commonInfo),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(ShapedRecipe::pattern),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(ShapedRecipe::key),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(ShapedRecipe::result)
    ).apply(i, ShapedRecipe::new)).validate(ShapedRecipe::check);

    /** Network form: common info, the rows, the keyed ingredients, the result. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ShapedRecipe decode(RegistryFriendlyByteBuf buf) {
            Recipe.CommonInfo info = Recipe.CommonInfo.STREAM_CODEC.decode(buf);
            List<String> rows = new ArrayList<>();
            for (int n = buf.readVarInt(); n > 0; n--) {
                rows.add(buf.readUtf());
            }
            Map<String, Ingredient> key = new LinkedHashMap<>();
            for (int n = buf.readVarInt(); n > 0; n--) {
                key.put(buf.readUtf(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            }
            return new ShapedRecipe(info, rows, key, ItemStackTemplate.STREAM_CODEC.decode(buf));
        }

        // Writes the rows and the symbol map as they are; the game's shaped pattern goes over the
        // network as width, height and one ingredient per cell instead.
        @Override
        public void encode(RegistryFriendlyByteBuf buf, ShapedRecipe recipe) {
            Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo());
            buf.writeVarInt(recipe.pattern().size());
            recipe.pattern().forEach(buf::writeUtf);
            buf.writeVarInt(recipe.key().size());
            recipe.key().forEach((symbol, ingredient) -> {
                buf.writeUtf(symbol);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
            });
            ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result());
        }
    };

    /** The stock shaped serializer, registered as minecraft:crafting_shaped. */
    public static final RecipeSerializer<ShapedRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("crafting_shaped"), new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC));

    private final Recipe.CommonInfo commonInfo;
    private final List<String> pattern;
    private final Map<String, Ingredient> key;
    private final ItemStackTemplate result;

    public ShapedRecipe(Recipe.CommonInfo commonInfo, List<String> pattern, Map<String, Ingredient> key,
            ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.result = result;
    }

    /**
     * Checks only equal row widths, a non-empty pattern and that every used symbol is keyed; the
     * game's shaped pattern codec also rejects more than three rows or columns, key symbols that
     * are not one character or are a space, and keyed symbols the pattern never uses.
     */
    private static DataResult<ShapedRecipe> check(ShapedRecipe recipe) {
        for (String row : recipe.pattern) {
            if (row.length() != recipe.getWidth()) {
                return DataResult.error(() -> "Pattern rows differ in width: " + recipe.pattern);
            }
            for (char symbol : row.toCharArray()) {
                if (symbol != ' ' && !recipe.key.containsKey(String.valueOf(symbol))) {
                    return DataResult.error(() -> "Pattern symbol '" + symbol + "' has no key");
                }
            }
        }
        return recipe.pattern.isEmpty() ? DataResult.error(() -> "Empty pattern") : DataResult.success(recipe);
    }

    public Recipe.CommonInfo commonInfo() {
        return commonInfo;
    }

    public List<String> pattern() {
        return pattern;
    }

    public Map<String, Ingredient> key() {
        return key;
    }

    public ItemStackTemplate result() {
        return result;
    }

    public int getWidth() {
        return pattern.isEmpty() ? 0 : pattern.get(0).length();
    }

    public int getHeight() {
        return pattern.size();
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    /** Whether the pattern, plain or mirrored, lies somewhere in the grid with every other cell empty. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        for (int dy = 0; dy + getHeight() <= input.height(); dy++) {
            for (int dx = 0; dx + getWidth() <= input.width(); dx++) {
                if (matches(input, dx, dy, false) || matches(input, dx, dy, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int px = x - dx;
                int py = y - dy;
                char symbol = px < 0 || py < 0 || px >= getWidth() || py >= getHeight() ? ' '
                        : pattern.get(py).charAt(mirrored ? getWidth() - 1 - px : px);
                ItemStack stack = input.getItem(x, y);
                if (symbol == ' ' ? !stack.isEmpty() : !key.get(String.valueOf(symbol)).test(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return SERIALIZER;
    }

    /** The keyed ingredients, one per filled cell in row order. */
    @Override
    public PlacementInfo placementInfo() {
        // Built anew on each call and with empty cells left out; the game's shaped recipe builds
        // it once, caches it and keeps a place for each empty cell.
        List<Ingredient> cells = new ArrayList<>();
        for (String row : pattern) {
            for (char symbol : row.toCharArray()) {
                if (symbol != ' ') {
                    cells.add(key.get(String.valueOf(symbol)));
                }
            }
        }
        return PlacementInfo.create(cells);
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return CATEGORY;
    }

    /** The book tab shaped recipes are shown under. */
    private static final RecipeBookCategory CATEGORY = new RecipeBookCategory();
}
