/** Stand-in for Minecraft's BlockEntityRenderDispatcher (not the real class): creates (once per type) and hands out block entity renderers from the registered providers. */
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.HashMap;
import java.util.Map;

/** Block entity renderers by type, built on first use. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    /** The renderer for the block entity's type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public synchronized <E extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        BlockEntityRenderer<?, ?> r = renderers.get(type);
        // Built lazily here; Minecraft builds every renderer on resource reload.
        if (r == null) {
            BlockEntityRendererProvider<?, ?> provider = BlockEntityRenderers.get(type);
            if (provider == null) {
                return null;
            }
            r = provider.create(BlockEntityRendererProvider.Context.of(Minecraft.getInstance()));
            renderers.put(type, r);
        }
        return (BlockEntityRenderer<E, S>) r;
    }
}
