/** Stand-in for Minecraft's ModelManager (not the real class): serves block, fluid and item models; item models are read from each namespace's item definitions under assets/ (select by display context, special models through their registered types), other lookups give an empty model. */
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The models by block state, fluid state and item id. */
public class ModelManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModelManager");
    private final Map<BlockState, BlockStateModel> blockModels = new HashMap<>();
    private final Map<Identifier, ItemModel> itemModels = new HashMap<>();
    private final BlockStateModelSet blockSet = new BlockStateModelSet();
    private final FluidStateModelSet fluidSet = new FluidStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockSet;
    }

    public FluidStateModelSet getFluidStateModelSet() {
        return fluidSet;
    }

    /** The item model under an id (an empty one when none is known). */
    public synchronized ItemModel getItemModel(Identifier id) {
        return itemModels.getOrDefault(id, ItemModel.EMPTY);
    }

    public synchronized void putItemModel(Identifier id, ItemModel model) {
        itemModels.put(id, model);
    }

    /** Reads the item definitions: {@code assets/<namespace>/items/<path>.json} is the model of item {@code namespace:path}. */
    public synchronized void reload(ResourceManager manager) {
        itemModels.clear();
        manager.listResources("items", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            Identifier item = Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(6, path.length() - 5));
            try (Reader reader = resource.openAsReader()) {
                itemModels.put(item, itemModel(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model")));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Skipped item definition {}: {}", file, e.toString());
            }
        });
    }

    /** An item model from its JSON: {@code minecraft:select} on the display context, or {@code minecraft:special}. */
    private static ItemModel itemModel(JsonObject json) {
        String type = json.get("type").getAsString();
        if (type.equals("minecraft:select") && json.get("property").getAsString().equals("minecraft:display_context")) {
            Map<ItemDisplayContext, ItemModel> cases = new EnumMap<>(ItemDisplayContext.class);
            for (JsonElement each : json.getAsJsonArray("cases")) {
                ItemModel model = itemModel(each.getAsJsonObject().getAsJsonObject("model"));
                JsonElement when = each.getAsJsonObject().get("when");
                JsonArray contexts = when.isJsonArray() ? when.getAsJsonArray() : new JsonArray();
                if (!when.isJsonArray()) {
                    contexts.add(when);
                }
                for (JsonElement context : contexts) {
                    cases.put(ItemDisplayContext.valueOf(context.getAsString().toUpperCase(Locale.ROOT)), model);
                }
            }
            ItemModel fallback = json.has("fallback") ? itemModel(json.getAsJsonObject("fallback")) : ItemModel.EMPTY;
            return (state, stack, resolver, context, level, owner, seed) ->
                    cases.getOrDefault(context, fallback).update(state, stack, resolver, context, level, owner, seed);
        }
        if (type.equals("minecraft:special")) {
            JsonObject special = json.getAsJsonObject("model");
            MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec =
                    SpecialModelRenderers.ID_MAPPER.getValue(Identifier.parse(special.get("type").getAsString()));
            if (codec == null) {
                throw new IllegalArgumentException("unknown special model type " + special.get("type"));
            }
            SpecialModelRenderer<?> renderer = codec.codec().parse(JsonOps.INSTANCE, special)
                    .getOrThrow(IllegalArgumentException::new).bake(new SpecialModelRenderer.BakingContext() {
                    });
            return (state, stack, resolver, context, level, owner, seed) -> layer(state, renderer, stack);
        }
        throw new IllegalArgumentException("unknown item model type " + type);
    }

    private static <T> void layer(ItemStackRenderState state, SpecialModelRenderer<T> renderer, ItemStack stack) {
        state.newLayer().setupSpecialModel(renderer, renderer.extractArgument(stack));
    }

    public synchronized void putBlockModel(BlockState state, BlockStateModel model) {
        blockModels.put(state, model);
    }

    /** Block models by state. */
    public class BlockStateModelSet {
        public BlockStateModel get(BlockState state) {
            synchronized (ModelManager.this) {
                return blockModels.getOrDefault(state, BlockStateModel.EMPTY);
            }
        }
    }

    /** Fluid models by state. */
    public static class FluidStateModelSet {
        private final FluidModel fallback = new FluidModel(new Material(TextureAtlasSprite.missing()),
                new Material(TextureAtlasSprite.missing()));

        public FluidModel get(FluidState state) {
            return fallback;
        }
    }

    /** A fluid's still and flowing materials. */
    public record FluidModel(Material stillMaterial, Material flowingMaterial) {
    }

    /** A sprite to draw with. */
    public record Material(TextureAtlasSprite sprite) {
    }
}
