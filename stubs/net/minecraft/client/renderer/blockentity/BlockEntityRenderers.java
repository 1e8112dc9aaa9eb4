/** Stand-in for Minecraft's BlockEntityRenderers (not the real class): keeps the renderer provider registered for each block entity type. */
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Block entity renderer providers by type. */
public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();

    private BlockEntityRenderers() {
    }

    public static synchronized <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    public static synchronized BlockEntityRendererProvider<?, ?> get(BlockEntityType<?> type) {
        return PROVIDERS.get(type);
    }

    public static synchronized Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> all() {
        return Collections.unmodifiableMap(new HashMap<>(PROVIDERS));
    }
}
