/** Stand-in for Minecraft's BlockEntityRendererProvider (not the real class): creates a block entity renderer from a context. */
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes a renderer for one block entity type. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What renderers are built with. */
    record Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityRenderDispatcher entityRenderer,
                   ItemModelResolver itemModelResolver, Font font) {
        /** The context over the client's dispatchers. */
        public static Context of(Minecraft minecraft) {
            return new Context(minecraft.getBlockEntityRenderDispatcher(), minecraft.getEntityRenderDispatcher(),
                    ItemModelResolver.INSTANCE, minecraft.font);
        }
    }
}
