/** Stand-in for Minecraft's EntityRenderers (not the real class): keeps the renderer provider registered for each entity type. */
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Entity renderer providers by type. */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRenderers() {
    }

    public static synchronized <T extends Entity> void register(EntityType<? extends T> type,
            EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static synchronized EntityRendererProvider<?> get(EntityType<?> type) {
        return PROVIDERS.get(type);
    }

    public static synchronized Map<EntityType<?>, EntityRendererProvider<?>> all() {
        return Collections.unmodifiableMap(new HashMap<>(PROVIDERS));
    }
}
