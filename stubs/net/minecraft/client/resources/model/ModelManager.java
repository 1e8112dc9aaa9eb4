/** Stand-in for Minecraft's ModelManager (not the real class): serves block, fluid and item models; no models are loaded, so every lookup gives an empty model. */
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import java.util.HashMap;
import java.util.Map;

/** The models by block state, fluid state and item id. */
public class ModelManager {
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
