/** Stand-in for Minecraft's EntityRenderDispatcher (not the real class): creates (once per type) and hands out entity renderers from the registered providers. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

/** Entity renderers by type, built on first use. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    /** The renderer for the entity's type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRenderer<?, ?> r = renderers.get(type);
        if (r == null) {
            EntityRendererProvider<?> provider = EntityRenderers.get(type);
            if (provider == null) {
                return null;
            }
            r = provider.create(EntityRendererProvider.Context.of(Minecraft.getInstance()));
            renderers.put(type, r);
        }
        return (EntityRenderer<? super T, ?>) r;
    }
}
