/** Stand-in for Minecraft's EntityRendererProvider (not the real class): creates an entity renderer from a context. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

/** Makes a renderer for one entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with. */
    class Context {
        /**
         * This stub's context holds only four services; the game's context also gives the baked
         * model set behind bakeLayer, the block and item-in-hand renderers and more.
         */
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemModelResolver itemModelResolver;
        private final ModelManager modelManager;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemModelResolver itemModelResolver,
                ModelManager modelManager, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemModelResolver = itemModelResolver;
            this.modelManager = modelManager;
            this.font = font;
        }

        /** The context over the client's managers. */
        public static Context of(Minecraft minecraft) {
            return new Context(minecraft.getEntityRenderDispatcher(), ItemModelResolver.INSTANCE,
                    minecraft.getModelManager(), minecraft.font);
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public ModelManager getModelManager() {
            return modelManager;
        }

        public Font getFont() {
            return font;
        }
    }
}
