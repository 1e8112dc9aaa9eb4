/** Stand-in for Minecraft's EntityRenderDispatcher (not the real class): creates (once per type) and hands out entity renderers from the registered providers; a client player gets the game's own AvatarRenderer for its skin's model (wide or slim). */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

/** Entity renderers by type, built on first use. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Map<Boolean, AvatarRenderer<AbstractClientPlayer>> avatarRenderers = new HashMap<>();

    /** The renderer for a client player's skin model, or for the entity's type (null when none is registered). */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T, ?>) (Object) avatarRenderers.computeIfAbsent(player.getSkin().slim(),
                    slim -> new AvatarRenderer<>(EntityRendererProvider.Context.of(Minecraft.getInstance()), slim));
        }
        EntityType<?> type = entity.getType();
        EntityRenderer<?, ?> r = renderers.get(type);
        // Built on first use; Minecraft creates all renderers on resource reload.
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
