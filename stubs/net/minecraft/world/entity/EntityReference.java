/** Stand-in for Minecraft's EntityReference (not the real class): an entity kept by UUID, resolved when present. */
package net.minecraft.world.entity;

import java.util.UUID;
import org.jspecify.annotations.Nullable;

/** A UUID and the entity it last resolved to. */
public final class EntityReference<T extends Entity> {
    private final UUID uuid;
    private @Nullable T entity;

    private EntityReference(UUID uuid, @Nullable T entity) {
        this.uuid = uuid;
        this.entity = entity;
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID(), entity);
    }

    public static <T extends Entity> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid, null);
    }

    public UUID getUUID() {
        return uuid;
    }

    /** The entity if known and not removed. */
    public @Nullable T getEntity() {
        // An entity made from a UUID alone never resolves here, unlike Minecraft's, which looks it
        // up by UUID.
        return entity != null && !entity.isRemoved() ? entity : null;
    }

    public boolean matches(Entity other) {
        return uuid.equals(other.getUUID());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityReference<?> other && uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
