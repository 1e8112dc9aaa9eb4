/** Stand-in for Minecraft's ModelManager (not the real class): serves block, fluid and item models; item models are read from each namespace's item definitions under assets/ (select by display context, special models through their registered types, and baked models whose own elements become cutout quads on the block atlas), other lookups give an empty model. */
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The models by block state, fluid state and item id. */
public class ModelManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModelManager");
    /** The render type of baked item quads: cutout on the block atlas. */
    private static final RenderType ITEM_CUTOUT = RenderType.create("item_cutout",
            RenderSetup.builder(RenderPipelines.ITEM_CUTOUT).withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS)
                    .useLightmap().useOverlay().createRenderSetup());
    /** Per face: the x, y, z of its four corners, 1 for the element's "to" and 0 for its "from". */
    private static final Map<Direction, String> CORNERS = Map.of(Direction.DOWN, "001000100101",
            Direction.UP, "010011111110", Direction.NORTH, "110100000010", Direction.SOUTH, "011001101111",
            Direction.WEST, "010000001011", Direction.EAST, "111101100110");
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
        // Unknown ids give an empty model here; Minecraft gives its missing-item model.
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
                itemModels.put(item, itemModel(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model"), manager));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Skipped item definition {}: {}", file, e.toString());
            }
        });
    }

    /**
     * An item model from its JSON: {@code minecraft:select} on the display context, {@code minecraft:special}, or
     * {@code minecraft:model} (the model file's elements, without parents).
     */
    private static ItemModel itemModel(JsonObject json, ResourceManager manager) throws IOException {
        String type = json.get("type").getAsString();
        // Selects on other properties reach the final throw here, though Minecraft supports them.
        if (type.equals("minecraft:select") && json.get("property").getAsString().equals("minecraft:display_context")) {
            Map<ItemDisplayContext, ItemModel> cases = new EnumMap<>(ItemDisplayContext.class);
            for (JsonElement each : json.getAsJsonArray("cases")) {
                ItemModel model = itemModel(each.getAsJsonObject().getAsJsonObject("model"), manager);
                JsonElement when = each.getAsJsonObject().get("when");
                JsonArray contexts = when.isJsonArray() ? when.getAsJsonArray() : new JsonArray();
                if (!when.isJsonArray()) {
                    contexts.add(when);
                }
                for (JsonElement context : contexts) {
                    cases.put(ItemDisplayContext.valueOf(context.getAsString().toUpperCase(Locale.ROOT)), model);
                }
            }
            ItemModel fallback = json.has("fallback") ? itemModel(json.getAsJsonObject("fallback"), manager) : ItemModel.EMPTY;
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
        if (type.equals("minecraft:model")) {
            ItemQuads quads = bake(manager, Identifier.parse(json.get("model").getAsString()));
            return (state, stack, resolver, context, level, owner, seed) -> state.newLayer().setQuads(quads);
        }
        // Other types, such as condition, range_dispatch and composite, are rejected here but
        // supported by Minecraft.
        throw new IllegalArgumentException("unknown item model type " + type);
    }

    /**
     * The quads of {@code assets/NS/models/PATH.json}: each element face ({@code from}/{@code to} in sixteenths, its
     * {@code uv}, {@code texture} or {@code #key} of {@code textures}, {@code tintindex}) as a cutout quad whose sprite
     * spans the block atlas (nothing is stitched).
     */
    private static ItemQuads bake(ResourceManager manager, Identifier model) throws IOException {
        JsonObject json;
        try (Reader reader = manager.getResource(model.withPath("models/" + model.getPath() + ".json"))
                .orElseThrow(() -> new IOException("no model " + model)).openAsReader()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<BakedQuad> quads = new ArrayList<>();
        // Element and face rotation are ignored here; Minecraft applies them.
        for (JsonElement element : json.getAsJsonArray("elements")) {
            float[] from = sixteenths(element.getAsJsonObject().getAsJsonArray("from"));
            float[] to = sixteenths(element.getAsJsonObject().getAsJsonArray("to"));
            for (Map.Entry<String, JsonElement> face : element.getAsJsonObject().getAsJsonObject("faces").entrySet()) {
                JsonObject f = face.getValue().getAsJsonObject();
                Direction direction = Direction.valueOf(face.getKey().toUpperCase(Locale.ROOT));
                String texture = f.get("texture").getAsString();
                if (texture.startsWith("#")) {
                    texture = json.getAsJsonObject("textures").get(texture.substring(1)).getAsString();
                }
                TextureAtlasSprite sprite = new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, Identifier.parse(texture),
                        0, 1, 0, 1);
                // Without uv the face spans the whole sprite here; Minecraft derives it from the
                // element's bounds.
                float[] uv = f.has("uv") ? sixteenths(f.getAsJsonArray("uv")) : new float[] {0, 0, 1, 1};
                // Corners top left, bottom left, bottom right, top right as seen from outside: 1 takes "to", 0 "from".
                String corners = CORNERS.get(direction);
                Vector3f[] p = new Vector3f[4];
                for (int i = 0; i < 4; i++) {
                    p[i] = new Vector3f(corners.charAt(i * 3) == '1' ? to[0] : from[0],
                            corners.charAt(i * 3 + 1) == '1' ? to[1] : from[1], corners.charAt(i * 3 + 2) == '1' ? to[2] : from[2]);
                }
                quads.add(new BakedQuad(p[0], p[1], p[2], p[3], UVPair.pack(sprite.getU(uv[0]), sprite.getV(uv[1])),
                        UVPair.pack(sprite.getU(uv[0]), sprite.getV(uv[3])), UVPair.pack(sprite.getU(uv[2]), sprite.getV(uv[3])),
                        UVPair.pack(sprite.getU(uv[2]), sprite.getV(uv[1])), direction, new BakedQuad.MaterialInfo(sprite,
                        f.has("tintindex") ? f.get("tintindex").getAsInt() : -1, ITEM_CUTOUT, 0, true)));
            }
        }
        return new ItemQuads(quads);
    }

    private static float[] sixteenths(JsonArray values) {
        float[] out = new float[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i).getAsFloat() / 16.0F;
        }
        return out;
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
