/** Stand-in for Minecraft's RecipeManager (not the real class): recipes loaded from data/NS/recipe/**.json. */
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Holds the loaded recipes by key; finds them by type and input. */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private static final String DIRECTORY = "recipe";

    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();

    public RecipeManager() {
    }

    /**
     * Replaces the recipes with those under data/NS/recipe/ of the resource manager: each file's "type" names a
     * registered RecipeSerializer, whose codec decodes the file. Files that fail are logged and skipped.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void reload(ResourceManager manager) {
        // The stock items and serializers register when their classes load; recipes name them.
        LOGGER.debug("Stock entries {} {} {} {}", Items.AIR, BlastingRecipe.SERIALIZER, ShapedRecipe.SERIALIZER,
                ShapelessRecipe.SERIALIZER);
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        Map<Identifier, Resource> files = manager.listResources(DIRECTORY, id -> id.getPath().endsWith(".json"));
        for (Map.Entry<Identifier, Resource> file : files.entrySet()) {
            Identifier fileId = file.getKey();
            String path = fileId.getPath().substring(DIRECTORY.length() + 1, fileId.getPath().length() - ".json".length());
            Identifier id = Identifier.fromNamespaceAndPath(fileId.getNamespace(), path);
            try (Reader reader = file.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                if (!(json instanceof JsonObject object) || !object.has("type")) {
                    LOGGER.error("Recipe {} has no type", id);
                    continue;
                }
                Identifier typeId = Identifier.tryParse(object.get("type").getAsString());
                RecipeSerializer<?> serializer = typeId == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.getValue(typeId);
                if (serializer == null) {
                    LOGGER.error("Recipe {} has unknown type {}", id, object.get("type"));
                    continue;
                }
                // This stub parses with plain JsonOps, whereas Minecraft parses recipes with
                // registry-aware ops built from the loaded registries.
                DataResult<? extends Recipe<?>> result = serializer.codec().codec().parse(JsonOps.INSTANCE, object);
                Optional<? extends Recipe<?>> recipe = result.result();
                if (recipe.isEmpty()) {
                    LOGGER.error("Recipe {} failed to load: {}", id, result.error().map(e -> e.message()).orElse("?"));
                    continue;
                }
                ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
                loaded.put(key, new RecipeHolder(key, recipe.get()));
            } catch (Exception e) {
                LOGGER.error("Recipe {} could not be read: {}", id, e.toString());
            }
        }
        byKey.clear();
        byKey.putAll(loaded);
        LOGGER.info("Loaded {} recipes", byKey.size());
    }

    /** Every loaded recipe. */
    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byKey.values());
    }

    /** The recipe under the key. */
    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    /** Every recipe of the type. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : byKey.values()) {
            if (holder.value().getType() == type) {
                out.add((RecipeHolder<T>) holder);
            }
        }
        return out;
    }

    /** The first recipe of the type that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(
            RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        for (RecipeHolder<T> holder : byType(type)) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }
}
